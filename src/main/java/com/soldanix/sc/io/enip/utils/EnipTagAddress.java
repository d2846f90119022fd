package com.soldanix.sc.io.enip.utils;

import com.soldanix.americas.sc.extensions.string.StringUtils;

import java.util.List;

/**
 * An immutable class for use in parsing/composing a tag address in the Ethernet/IP Generic Adapter
 * protocol.
 */
public class EnipTagAddress {

    // Constant defining the delimiter between IP address and register address in an Ethernet/IP Generic Adapter Protocol IO name
    private static final String IO_NAME_DELIMITER = ",";

    // Constants defining the Ethernet/IP Generic Adapter Protocol IO name components
    private static final int IO_NAME_IP_COMPONENT_INDEX = 0;
    private static final int IO_NAME_REGISTER_COMPONENT_INDEX = 1;
    private static final int IO_NAME_COMPONENT_COUNT = 2;

    // Properties of EtherNet/IP Generic Adapter Protocol IO names
    private final String ipAddress;
    private final String registerAddress;

    /**
     * Constructor
     *
     * @param ipAddress       the IP address of the device
     * @param registerAddress the register address of the device
     */
    private EnipTagAddress(String ipAddress,
        String registerAddress) {
        this.ipAddress = ipAddress;
        this.registerAddress = registerAddress;
    }

    /**
     * Gets the IP address of the device.
     *
     * @return a string representing the device's IP address
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Gets the register address of the device.
     *
     * @return a string representing the device's register address
     */
    public String getRegisterAddress() {
        return registerAddress;
    }

    /**
     * Static constructor for an EnipTagAddress object based on an Ethernet/IP Generic Adapter
     * Protocol IO name
     *
     * @param ioName name for a register on an Ethernet/IP Generic Adapter Protocol device
     * @return EnipTagAddress object
     * @throws IllegalArgumentException upon invalid Ethernet/IP Generic Adapter Protocol IO name
     */
    public static EnipTagAddress getForIoName(String ioName) throws IllegalArgumentException {
        // Compute IO-specific information
        List ioNameParts = StringUtils.split(ioName, IO_NAME_DELIMITER);
        // A name with no comma, or with more than one, fails here with IllegalArgumentException.
        // The parts are stored as split, with no trimming or address checks.
        if (ioNameParts.size() != IO_NAME_COMPONENT_COUNT) {
            throw new IllegalArgumentException("Tag IO name does not contain the correct components, or is otherwise improperly formatted!");
        }
        String ioNameIpAddress = (String) ioNameParts.get(IO_NAME_IP_COMPONENT_INDEX);
        String ioNameRegisterAddress = (String) ioNameParts.get(IO_NAME_REGISTER_COMPONENT_INDEX);

        return new EnipTagAddress(ioNameIpAddress, ioNameRegisterAddress);
    }

}
