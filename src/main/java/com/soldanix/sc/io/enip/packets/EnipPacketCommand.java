package com.soldanix.sc.io.enip.packets;

/**
 * Represents the command for an EtherNet/IP encapsulation packet. A command is a two byte value
 * that identifies the operation to be performed on the target.
 */
public class EnipPacketCommand {

    /** Command code NOP. */
    private static final byte[] COMMAND_NOP = { 0, 0 }; // 0x0000

    /** Command code LIST_SERVICES. */
    private static final byte[] COMMAND_LIST_SERVICES = { 0, 4 }; // 0x0004

    /** Command code LIST_IDENTITY. */
    private static final byte[] COMMAND_LIST_IDENTITY = { 0, 99 }; // 0x0063

    /** Command code LIST_INTERFACES. */
    private static final byte[] COMMAND_LIST_INTERFACES = { 0, 100 }; // 0x0064

    /** Command code REGISTER_SESSION. */
    private static final byte[] COMMAND_REGISTER_SESSION = { 0, 101 }; // 0x0065

    /** Command code UNREGISTER_SESSION. */
    private static final byte[] COMMAND_UNREGISTER_SESSION = { 0, 102 }; // 0x0066

    /** Command code SEND_RR_DATA. */
    private static final byte[] COMMAND_SEND_RR_DATA = { 0, 111 }; // 0x006F

    /** Command code SEND_UNIT_DATA. */
    private static final byte[] COMMAND_SEND_UNIT_DATA = { 0, 112 }; // 0x0070

    /** Command code INDICATE_STATUS. */
    private static final byte[] COMMAND_INDICATE_STATUS = { 0, 114 }; // 0x0072

    /** Command code CANCEL. */
    private static final byte[] COMMAND_CANCEL = { 0, 115 }; // 0x0073

    /** Public static command NOP. */
    public static final EnipPacketCommand NOP = new EnipPacketCommand(COMMAND_NOP);

    /** Public static command LIST_SERVICES. */
    public static final EnipPacketCommand LIST_SERVICES = new EnipPacketCommand(COMMAND_LIST_SERVICES);

    /** Public static command LIST_IDENTITY. */
    public static final EnipPacketCommand LIST_IDENTITY = new EnipPacketCommand(COMMAND_LIST_IDENTITY);

    /** Public static command LIST_INTERFACES. */
    public static final EnipPacketCommand LIST_INTERFACES = new EnipPacketCommand(COMMAND_LIST_INTERFACES);

    /** Public static command REGISTER_SESSION. */
    public static final EnipPacketCommand REGISTER_SESSION = new EnipPacketCommand(COMMAND_REGISTER_SESSION);

    /** Public static command UNREGISTER_SESSION. */
    public static final EnipPacketCommand UNREGISTER_SESSION = new EnipPacketCommand(COMMAND_UNREGISTER_SESSION);

    /** Public static command SEND_RR_DATA. */
    public static final EnipPacketCommand SEND_RR_DATA = new EnipPacketCommand(COMMAND_SEND_RR_DATA);

    /** Public static command SEND_UNIT_DATA. */
    public static final EnipPacketCommand SEND_UNIT_DATA = new EnipPacketCommand(COMMAND_SEND_UNIT_DATA);

    /** Public static command INDICATE_STATUS. */
    public static final EnipPacketCommand INDICATE_STATUS = new EnipPacketCommand(COMMAND_INDICATE_STATUS);

    /** Public static command CANCEL. */
    public static final EnipPacketCommand CANCEL = new EnipPacketCommand(COMMAND_CANCEL);

    /** The two byte command value. */
    private final byte[] command;

    /**
     * Creates a new EnipPacketCommand.
     *
     * @param command Two byte command value.
     */
    private EnipPacketCommand(final byte[] command) {
        // The constructor is private, so the ten constants above are the only instances. Each
        // wraps a two-byte array written big endian, high byte first, e.g. LIST_IDENTITY is {0,
        // 99}.
        this.command = command;
    }

    /**
     * Returns the bytes of the EtherNet/IP packet command.
     *
     * @return The bytes of the EtherNet/IP packet command.
     */
    public byte[] getBytes() {
        // This returns the stored array itself, shared by every use of the constant, so callers
        // must not modify it. EnipPacket reverses it for the wire, so LIST_IDENTITY {0, 99} is
        // sent as {99, 0}.
        return command;
    }
}
