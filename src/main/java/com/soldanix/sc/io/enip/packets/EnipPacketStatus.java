package com.soldanix.sc.io.enip.packets;

/**
 * Represents a EtherNet/IP packet status code.
 */
public class EnipPacketStatus {

    /** Status code indicating the encapsulation request was successful. */
    private static final byte[] STATUS_SUCCESS = { 0, 0, 0, 0 }; // 0x0000

    /**
     * Status code indicating the receiver does not recognize or support the encapsulation command
     * code received from the client.
     */
    private static final byte[] STATUS_INVALID_COMMAND = { 0, 0, 0, 1 }; // 0x0001

    /** Status code indicating the receiver has insufficient memory to process the request. */
    private static final byte[] STATUS_INSUFFICIENT_MEMORY = { 0, 0, 0, 2 }; // 0x0002

    /**
     * Status code indicating unknown value in the protocol field or incorrect number of data bytes
     * in the data portion of the packet.
     */
    private static final byte[] STATUS_INCORRECT_DATA = { 0, 0, 0, 3 }; // 0x0003

    /** Status code indicating the session handle specified in a received packet is invalid. */
    private static final byte[] STATUS_INVALID_SESSION_HANDLE = { 0, 0, 0, 100 }; // 0x0064

    /**
     * Status code indicating the packet data length is an invalid length for the specific request
     * being processed.
     */
    private static final byte[] STATUS_INVALID_LENGTH = { 0, 0, 0, 101 }; // 0x0065

    /**
     * Status code indicating the originator used an invalid protocol version and the server does
     * not support the requested protocol version.
     */
    private static final byte[] STATUS_UNSUPPORTED_ENCAPSULATION_PROTOCOL = { 0, 0, 0, 105 }; // 0x0069

    /** Public static status SUCCESS. */
    public static final EnipPacketStatus SUCCESS = new EnipPacketStatus(STATUS_SUCCESS);

    /** Public static status INVALID_COMMAND. */
    public static final EnipPacketStatus INVALID_COMMAND = new EnipPacketStatus(STATUS_INVALID_COMMAND);

    /** Public static status INSUFFICIENT_MEMORY. */
    public static final EnipPacketStatus INSUFFICIENT_MEMORY = new EnipPacketStatus(STATUS_INSUFFICIENT_MEMORY);

    /** Public static status INCORRECT_DATA. */
    public static final EnipPacketStatus INCORRECT_DATA = new EnipPacketStatus(STATUS_INCORRECT_DATA);

    /** Public static status INVALID_SESSION_HANDLE. */
    public static final EnipPacketStatus INVALID_SESSION_HANDLE = new EnipPacketStatus(STATUS_INVALID_SESSION_HANDLE);

    /** Public static status INVALID_LENGTH. */
    public static final EnipPacketStatus INVALID_LENGTH = new EnipPacketStatus(STATUS_INVALID_LENGTH);

    /** Public static status UNSUPPORTED_ENCAPSULATION_PROTOCOL. */
    public static final EnipPacketStatus UNSUPPORTED_ENCAPSULATION_PROTOCOL = new EnipPacketStatus(STATUS_UNSUPPORTED_ENCAPSULATION_PROTOCOL);

    /** The four bytes of the EtherNet/IP packet status. */
    private final byte[] status;

    /**
     * Creates a new EnipPacketStatus.
     *
     * @param status The four bytes of the packet status.
     */
    private EnipPacketStatus(final byte[] status) {
        // The constructor is private, so the seven constants above are the only instances. Each
        // wraps a four-byte code written big endian, with the low byte last, e.g. INVALID_LENGTH
        // is {0, 0, 0, 101}.
        this.status = status;
    }

    /**
     * Returns the bytes of the EtherNet/IP packet status.
     *
     * @return The bytes of the EtherNet/IP packet status.
     */
    public byte[] getBytes() {
        // This returns the stored array itself, shared by every use of the constant, so callers
        // must not modify it. EnipPacket reverses it for the wire, so INVALID_SESSION_HANDLE {0,
        // 0, 0, 100} is sent as {100, 0, 0, 0}.
        return status;
    }
}
