package com.soldanix.sc.io.enip.packets;

import com.soldanix.sc.io.enip.utils.ByteUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class represents an EtherNet/IP encapsulation packet. It is used for both packets from the
 * client and server.
 */
public class EnipPacket {

    /**
     * The standard EtherNet/IP Options value is always zero. The ODVA EtherNet/IP Specification
     * states that any EtherNet/IP packets with a non-zero Options value shall be ignored.
     */
    public static final int STANDARD_OPTIONS_VALUE = 0;

    /** The size of the EtherNet/IP header in bytes. */
    private static final int ETHERNET_IP_HEADER_SIZE = 24;

    /** Command code for the encapsulation command that is to be performed on the target. */
    private final byte[] command;

    /**
     * Length, in bytes of the data portion of the message. The data portion of the message follows
     * EtherNet/IP header (i.e. data portion is after byte 23).
     */
    private final byte[] length;

    /**
     * Session identification <i>established</i> by the target. The originator of the session shall
     * set this value to zero for the registerSession commands; otherwise the value shall be
     * copied/reflected from value received with the Register Session reply.
     */
    private final byte[] sessionHandle;

    /** Status code used in the reply; set to zero in request messages. */
    private final byte[] status;

    /**
     * This shall be an 8 byte field of information pertinent only to the <i>sender of the command
     * </i> Examples of possible uses would be as transaction IDs, etc. Whatever value is placed in
     * this field by the originator of the request shall be returned intact by the responder in the
     * status reply of the request. This field is used only be the originator of the command. The
     * format and content of this field are determined by whatever is meaningful for the originator.
     */
    private final byte[] senderContext;

    /**
     * EtherNet/IP reserved flags (interface handle at CIP Common Packet Format layer).
     * <u><b>NOTE:</b> The ODVA EtherNet/IP specification states that any EtherNet/IP packets with
     * a non-zero value in this
     * 	field shall be ignored.</u>
     */
    private final byte[] options;

    /**
     * Any additional data to be sent as part of the command. The format and contents of the data is
     * determined by the type of command. If the command length field (the "length" field) is zero,
     * then no additional data is included with the command.
     */
    private final byte[] commandSpecificData;

    /**
     * Creates a new EnipPacket.
     *
     * @param command Command code for the encapsulation command that is to be performed on the
     *     target.
     * @param sessionHandle Session identification <i>established</i> by the target. The originator
     *     of the session shall set this value to zero for the registerSession commands; otherwise
     *     the value shall be copied/reflected from value received with the Register Session reply.
     * @param status Status code used in the reply; set to zero in request messages.
     * @param senderContext This shall be an 8 byte field of information pertinent only to the
     *     <i>sender of the command</i> Examples of possible uses would be as transaction IDs, etc.
     *     Whatever value is placed in this field by the originator of the request shall be returned
     *     intact by the responder in the status reply of the request. This field is used only be
     *     the originator of the command. The format and content of this field are determined by
     *     whatever is meaningful for the originator. For devices attached to EtherNet/IP that do
     *     not understand this parameter the originator must copy the value from the request into
     *     the encapsulation header of the reply.
     * @param options EtherNet/IP reserved flags (interface handle at CIP Common Packet Format
     *     layer).
     * @param commandSpecificData Any additional data to be sent as part of the command. The format
     *     and contents of the data is determined by the type of command. If the command length
     *     field (the "length" field) is zero, then no additional data is included with the
     *     command.
     */
    public EnipPacket(
            EnipPacketCommand command,
            int sessionHandle,
            EnipPacketStatus status,
            long senderContext,
            int options,
            byte[] commandSpecificData) {
        // Determine packet data length
        // If the commandSpecificData is null, assume a length of 0
        int length = (commandSpecificData != null ? commandSpecificData.length : 0);

        // Cast to short for length field, assume length is valid (not negative or exceeding 2^16)
        short lengthShort = (short) length;

        // Command and status are big endian, so reverse the bytes
        this.command = ByteUtilities.reverseBytes(command.getBytes());
        // The length counts only the command-specific data, not the 24-byte header, and goes out
        // little endian: 4 data bytes become {4, 0}. The short cast keeps only the low 16 bits, so
        // 65536 bytes of data would give a length of 0.
        this.length = ByteUtilities.convertShortToBytesLittleEndian(lengthShort);
        this.sessionHandle = ByteUtilities.convertIntToBytesLittleEndian(sessionHandle);
        // Status constants are stored big endian and sent little endian, so INVALID_COMMAND {0, 0,
        // 0, 1} goes out as {1, 0, 0, 0}.
        this.status = ByteUtilities.reverseBytes(status.getBytes());
        // In a reply this should hold the request's sender context, echoed back intact.
        this.senderContext = ByteUtilities.convertLongToBytesLittleEndian(senderContext);
        // Callers should pass STANDARD_OPTIONS_VALUE (0), because receivers ignore packets with
        // non-zero options.
        this.options = ByteUtilities.convertIntToBytesLittleEndian(options);
        // The array is stored as given, not copied, and null is allowed, meaning no data and a
        // length of 0.
        this.commandSpecificData = commandSpecificData;
    }

    /**
     * Returns the session handle for the EtherNet/IP packet.
     *
     * @return Session identification <i>established</i> by the target. The originator of the
     *     session shall set this value to zero for the registerSession commands; otherwise the
     *     value shall be copied/reflected from value received with the Register Session reply.
     */
    public int getSessionHandle() {
        return ByteUtilities.convertBytesToIntLittleEndian(sessionHandle);
    }

    /**
     * Returns the sender context for the EtherNet/IP packet.
     *
     * @return This shall be an 8 byte field of information pertinent only to the <i>sender of the
     *     command</i> Examples of possible uses would be as transaction IDs, etc. Whatever value
     *     is placed in this field by the originator of the request shall be returned intact by the
     *     responder in the status reply of the request. This field is used only be the originator
     *     of the command. The format and content of this field are determined by whatever is
     *     meaningful for the originator.
     */
    public long getSenderContext() {
        return ByteUtilities.convertBytesToLongLittleEndian(senderContext);
    }

    /**
     * Returns the command specific data for the EtherNet/IP packet.
     *
     * @return Any additional data to be sent as part of the command. The format and contents of the
     *     data is determined by the type of command. If the command length field (the "length"
     *     field) is zero, then no additional data is included with the command.
     */
    public byte[] getCommandSpecificData() {
        // This returns the stored array itself. It is null only when the building constructor was
        // given null; parsed packets always hold a non-null, possibly empty array.
        return commandSpecificData;
    }

    /**
     * Creates a new EnipPacket by parsing the given raw packet bytes.
     *
     * @param data The data to parse.
     */
    public EnipPacket(byte[] data) {
        // Validate the data is not null
        if (data == null) {
            // A null input is rejected here instead of failing later in arraycopy.
            throw new IllegalArgumentException("Data cannot be null.");
        }

        // Validate that we have at least 24 bytes of data
        if (data.length < ETHERNET_IP_HEADER_SIZE) {
            // Anything shorter than the fixed header cannot hold all six header fields.
            throw new IllegalArgumentException("Data must be at least 24 bytes.");
        }

        // Parse the packet
        this.command = new byte[2];
        // The header offsets are: command 0-1, length 2-3, session handle 4-7, status 8-11, sender
        // context 12-19, options 20-23. Raw bytes are kept in wire order, so getBytes() writes
        // them back unchanged.
        System.arraycopy(data, 0, this.command, 0, 2);
        this.length = new byte[2];
        System.arraycopy(data, 2, this.length, 0, 2);
        this.sessionHandle = new byte[4];
        System.arraycopy(data, 4, this.sessionHandle, 0, 4);
        this.status = new byte[4];
        System.arraycopy(data, 8, this.status, 0, 4);
        this.senderContext = new byte[8];
        System.arraycopy(data, 12, this.senderContext, 0, 8);
        this.options = new byte[4];
        System.arraycopy(data, 20, this.options, 0, 4);

        // Parse the data
        int commandSpecificDataLength = data.length - ETHERNET_IP_HEADER_SIZE;
        // Every byte after the 24-byte header becomes command data, and the received length field
        // is not consulted. A 30-byte input gives 6 data bytes whatever length the header states,
        // and exactly 24 bytes gives an empty, non-null array.
        this.commandSpecificData = new byte[commandSpecificDataLength];
        System.arraycopy(data, ETHERNET_IP_HEADER_SIZE, this.commandSpecificData, 0, commandSpecificDataLength);
    }

    /**
     * Converts the EnipPacket to a byte array.
     *
     * @return The byte array representation of the object.
     * @throws IOException If an I/O error occurs.
     */
    public byte[] getBytes() throws IOException {
        // The initial capacity is the header plus the data, e.g. 24 + 4 = 28 bytes.
        int outputStreamSize = ETHERNET_IP_HEADER_SIZE;
        if (commandSpecificData != null) {
            outputStreamSize += commandSpecificData.length;
        }
        // Fields must be written in header order to match the offsets used by the parsing
        // constructor.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(outputStreamSize);

        // Write the command
        outputStream.write(this.command);

        // Write the length
        outputStream.write(this.length);

        // Write the session handle
        outputStream.write(this.sessionHandle);

        // Write the status
        outputStream.write(this.status);

        // Write the sender context
        outputStream.write(this.senderContext);

        // Write the options
        outputStream.write(this.options);

        // Write the command specific data
        if (commandSpecificData != null) {
            // A null data array adds nothing, leaving just the 24-byte header.
            outputStream.write(this.commandSpecificData);
        }

        // Convert the output stream to a byte array
        byte[] outputStreamBytes = outputStream.toByteArray();

        // Close the output stream
        outputStream.close();

        return outputStreamBytes;
    }
}
