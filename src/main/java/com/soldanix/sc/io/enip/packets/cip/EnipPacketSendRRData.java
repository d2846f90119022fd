package com.soldanix.sc.io.enip.packets.cip;

import com.soldanix.sc.io.enip.utils.ByteUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * EIP packet encapsulation of a SendRRData command.
 */
public class EnipPacketSendRRData
{
  /**
   * Constant for the default interface handle value for CIP.
   */
  public static final int INTERFACE_HANDLE_CIP = 0x00000000;

  /**
   * Constant for the default timeout value of a SendRRData command.
   */
  public static final short TIMEOUT_DEFAULT = 0x0000;

  /**
   * Byte value of the interface handle.
   */
  private final byte[] interfaceHandle;

  /**
   * Byte value of the timeout.
   */
  private final byte[] timeout;

  /**
   * Byte value of the item count.
   */
  private final byte[] itemCount;

  /**
   * Array of packet items.
   */
  private final EnipPacketSendRRDataItemEntry[] items;

  /**
   * Constructor for the <code>EnipPacketSendRRData</code> class.
   * @param interfaceHandle The interface handle of the data packet, such as
   * {@link #INTERFACE_HANDLE_CIP}.
   * @param timeout The timeout of the data packet, such as {@link #TIMEOUT_DEFAULT}.
   * @param items An array of item entries containing the items that should be added to the packet.
   */
  public EnipPacketSendRRData(int interfaceHandle, short timeout, EnipPacketSendRRDataItemEntry[] items)
  {
    // Set items, ensuring item array is not null
    if (items != null)
      this.items = items;
    else
      this.items = new EnipPacketSendRRDataItemEntry[0];

    // All multi-byte fields are stored little-endian, so getBytes can write them out unchanged and
    // the getters convert them back on read.
    this.interfaceHandle = ByteUtilities.convertIntToBytesLittleEndian(interfaceHandle);
    this.timeout = ByteUtilities.convertShortToBytesLittleEndian(timeout);
    // The cast keeps only the low 16 bits, so more than 65535 items would give a count that no
    // longer matches the items written by getBytes.
    this.itemCount = ByteUtilities.convertShortToBytesLittleEndian((short) this.items.length);
  }

  /**
   * Constructor for the <code>EnipPacketSendRRData</code> class.
   * @param data The byte array containing the data to populate the data packet with.
   * @throws IOException Thrown when pieces of the packet object cannot be created.
   */
  public EnipPacketSendRRData(byte[] data) throws IOException
  {
    // The fixed header is 8 bytes: a 4-byte interface handle, a 2-byte timeout and a 2-byte item
    // count. Anything shorter is rejected before any copying takes place.
    if (data == null || data.length < 8)
    {
      throw new IOException("SendRRData packet is too short.");
    }

    // Create the interface handle byte array
    interfaceHandle = new byte[4];
    System.arraycopy(data, 0, interfaceHandle, 0, 4);

    // Create the timeout byte array
    timeout = new byte[2];
    System.arraycopy(data, 4, timeout, 0, 2);

    // Create the item count byte array
    itemCount = new byte[2];
    System.arraycopy(data, 6, itemCount, 0, 2);

    // Create the item array
    byte[] itemBytes = new byte[data.length - 8];
    // Every byte after the header goes to the item parser; for example, a 20-byte input leaves 12
    // bytes for the items.
    System.arraycopy(data, 8, itemBytes, 0, data.length - 8);
    short itemCountShort = ByteUtilities.convertBytesToShortLittleEndian(itemCount);
    // The mask reads the count as unsigned, so 0xFFFF becomes 65535 rather than -1, and the parser
    // then rejects it unless enough bytes are present.
    items = EnipPacketSendRRDataItemEntry.parseItemsFromBytes(itemBytes, itemCountShort & 0xFFFF);
  }

  /**
   * Gets the interface handle.
   * @return The interface handle.
   */
  public int getInterfaceHandle()
  {
    return ByteUtilities.convertBytesToIntLittleEndian(interfaceHandle);
  }

  /**
   * Gets the timeout.
   * @return The timeout.
   */
  public short getTimeout()
  {
    return ByteUtilities.convertBytesToShortLittleEndian(timeout);
  }

  /**
   * Gets the entries of the packet.
   * @return The packet entries.
   */
  public EnipPacketSendRRDataItemEntry[] getItems()
  {
    // This returns the internal array itself, so any change the caller makes to it changes this
    // packet.
    return items;
  }

  /**
   * Gets the bytes of the packet.
   * @return The byte array for the packet.
   * @throws IOException Thrown when an error occurs while writing a piece of the byte array.
   */
  public byte[] getBytes() throws IOException
  {
    byte[] outputStreamBytes;

    // Create a ByteArrayOutputStream for assembling the packet bytes
    final int outputStreamSize = 4;
    // The size given is only an initial capacity; the stream grows as the header and items are
    // written.
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(outputStreamSize);

    // Write the packet portions to the output stream
    outputStream.write(interfaceHandle);
    outputStream.write(timeout);
    outputStream.write(itemCount);
    // Items are written in array order directly after the count, which is the same layout the
    // byte-array constructor parses.
    for (int x = 0; x < items.length; x++)
      outputStream.write(items[x].getBytes());

    // Get the byte array from the output stream and close the output stream
    outputStreamBytes = outputStream.toByteArray();
    outputStream.close();

    return outputStreamBytes;
  }
}
