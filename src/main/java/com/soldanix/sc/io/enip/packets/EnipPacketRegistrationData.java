package com.soldanix.sc.io.enip.packets;

import com.soldanix.sc.io.enip.utils.ByteUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Represents the Register_Session command of the encapsulation protocol. This command is used to
 * register an encapsulation session between the originator(sender) and the receiver.
 */
public class EnipPacketRegistrationData {

    /**
     * This is a number representing the version of the EtherNet/IP encapsulation protocol. Version
     * numbers start at 1. Since there is only one version of the protocol specified at this time,
     * this field shall always be set to 1 until a later version is defined.
     */
    private final byte[] protocolVersion;

    /**
     * EtherNet/IP encapsulation session specific option flags. The receiver must reject a session
     * registration if the option flags field contains a value other than zero.
     */
    private final byte[] optionFlags;

    /**
     * Creates a new EnipPacketRegistrationData.
     *
     * @param protocolVersion This is a number representing the version of the EtherNet/IP
     *     encapsulation protocol. Version numbers start at 1. Since there is only one version of
     *     the protocol specified at this time, this field shall always be set to 1 until a later
     *     version is defined.
     * @param optionFlags EtherNet/IP encapsulation session specific option flags. The receiver must
     *     reject a session registration if the option flags field contains a value other than zero.
     */
    public EnipPacketRegistrationData(short protocolVersion, short optionFlags) {
        // Only protocol version 1 is defined, which encodes little endian as {1, 0}.
        this.protocolVersion = ByteUtilities.convertShortToBytesLittleEndian(protocolVersion);
        // This should be 0, since a receiver must reject a registration with non-zero option
        // flags.
        this.optionFlags = ByteUtilities.convertShortToBytesLittleEndian(optionFlags);
    }

    /**
     * Converts the EnipPacketRegistrationData to a byte array.
     *
     * @return The byte array representation of the object.
     * @throws IOException If an I/O error occurs.
     */
    public byte[] getBytes() throws IOException {
        int outputStreamSize = this.protocolVersion.length + this.optionFlags.length;
        // Version is written before flags, so version 1 with flags 0 gives {1, 0, 0, 0}. The
        // capacity is the sum of the two field sizes.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(outputStreamSize);

        // Write the protocol version
        outputStream.write(this.protocolVersion);

        // Write the option flags
        outputStream.write(this.optionFlags);

        // Convert the output stream to a byte array
        byte[] outputStreamBytes = outputStream.toByteArray();

        // Close the output stream
        outputStream.close();

        return outputStreamBytes;
    }
}
