package com.soldanix.sc.io.enip.packets.cip;

import com.soldanix.sc.io.enip.utils.ByteUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Generic entry for items contained within the addresses/items section of {@link EnipPacketSendRRData} packets.
 */
public class EnipPacketSendRRDataItemEntry
{
  /**
   * Constant representing an item entry type ID of Null Address.
   */
  public static final short ITEM_TYPE_ID_NULL_ADDRESS = 0x0000;

  /**
   * Constant representing an item entry type ID of Unconnected Data.
   */
  public static final short ITEM_TYPE_ID_UNCONNECTED_DATA = 0x00B2;

  /**
   * Byte value of the item type ID.
   */
  private final byte[] itemTypeId;

  /**
   * Byte value of the item value length.
   */
  private final byte[] itemValueLength;

  /**
   * Byte value of the item value.
   */
  private final byte[] itemValue;

  /**
   * Constructor for the <code>EnipPacketSendRRDataItemEntry</code> class.
   * @param itemTypeId The type ID of the item. Consts provided for valid type IDs.
   * @param itemValue A byte array containing the value data of the item.
   */
  public EnipPacketSendRRDataItemEntry(short itemTypeId, byte[] itemValue)
  {
    // Set item value byte array, ensuring it is not null
    if (itemValue != null)
      this.itemValue = itemValue;
    else
      this.itemValue = new byte[0];

    this.itemTypeId = ByteUtilities.convertShortToBytesLittleEndian(itemTypeId);
    // The length is cut to 16 bits, so a value longer than 65535 bytes would carry a wrong length
    // field.
    this.itemValueLength = ByteUtilities.convertShortToBytesLittleEndian((short) this.itemValue.length);
  }

  /**
   * Gets the entry bytes of the item. Used by {@link EnipPacketSendRRData} to get the bytes of each entry.
   * @return The entry bytes of the item.
   * @throws IOException Thrown when an error occurs while writing a piece of the output stream while creating the
   * bytes of the item entry.
   */
  public byte[] getBytes() throws IOException
  {
    byte[] outputStreamBytes;

    // Create a ByteArrayOutputStream for assembling the packet bytes
    final int outputStreamSize = itemTypeId.length + itemValueLength.length + itemValue.length;
    // The capacity here is exact: a 2-byte type, a 2-byte length and the value.
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(outputStreamSize);

    // Write the packet portions to the output stream
    outputStream.write(itemTypeId);
    outputStream.write(itemValueLength);
    outputStream.write(itemValue);

    // Get the byte array from the output stream and close the output stream
    outputStreamBytes = outputStream.toByteArray();
    outputStream.close();

    return outputStreamBytes;
  }

  /**
   * Parses item entries from a byte array. Used by {@link EnipPacketSendRRData} to parse entries from the input byte
   * array.
   * @param data The byte array of the data to parse entries from.
   * @param itemCount The number of entries to expect in the data.
   * @return An array of entries parsed from the byte array of data.
   * @throws IOException Thrown when an error occurs when creating an entry from its bytes.
   */
  public static EnipPacketSendRRDataItemEntry[] parseItemsFromBytes(byte[] data,
    int itemCount) throws IOException
  {
    int availableBytes = (data == null) ? 0 : data.length;
    // Each item needs at least a 4-byte header, so the count cannot exceed availableBytes / 4; for
    // example, 12 bytes allow at most 3 items. A negative count is also rejected.
    if (itemCount < 0 || itemCount > availableBytes / 4)
    {
      throw new IOException("Invalid item count: " + itemCount);
    }

    EnipPacketSendRRDataItemEntry[] items = new EnipPacketSendRRDataItemEntry[itemCount];
    int currentByteIndex = 0;

    for (int i = 0; i < itemCount; i++)
    {
      // This check is repeated for each item, because earlier item values may have used up the
      // remaining bytes.
      if (availableBytes - currentByteIndex < 4)
      {
        throw new IOException("Item data is too short for item header.");
      }

      byte[] itemTypeIdBytes = new byte[2];
      System.arraycopy(data, currentByteIndex, itemTypeIdBytes, 0, 2);
      currentByteIndex += 2;
      short itemTypeId = ByteUtilities.convertBytesToShortLittleEndian(itemTypeIdBytes);

      byte[] itemValueLengthBytes = new byte[2];
      System.arraycopy(data, currentByteIndex,
        itemValueLengthBytes, 0, 2);
      currentByteIndex += 2;
      short itemValueLength =
        ByteUtilities.convertBytesToShortLittleEndian(itemValueLengthBytes);

      // The length is read as unsigned, so 0x8000 becomes 32768 and is checked against the bytes
      // left instead of turning negative.
      int itemValueLengthInt = itemValueLength & 0xFFFF;
      if (itemValueLengthInt > availableBytes - currentByteIndex)
      {
        throw new IOException("Invalid item length: " + itemValueLengthInt);
      }

      byte[] itemValueBytes = new byte[itemValueLengthInt];
      // A zero-length value leaves the index where it is, so the next item header starts
      // immediately.
      if (itemValueLengthInt > 0)
      {
        System.arraycopy(data, currentByteIndex,
          itemValueBytes, 0, itemValueLengthInt);
        currentByteIndex += itemValueLengthInt;
      }

      // Only the two known type IDs are accepted, and any other ID fails the whole parse. A
      // null-address item keeps no value bytes even if its length field was not zero.
      if (itemTypeId == ITEM_TYPE_ID_NULL_ADDRESS)
      {
        items[i] = new EnipPacketSendRRDataItemEntryNullAddress();
      } else if (itemTypeId == ITEM_TYPE_ID_UNCONNECTED_DATA)
      {
        // The response constructor reads byte 3 as the number of 2-byte additional-status words.
        // For example, a value of 2 needs at least 4 + 2*2 = 8 bytes, which stops that constructor
        // from reading past the end.
        if (itemValueBytes.length < 4
          || 4 + 2 * (itemValueBytes[3] & 0xFF) > itemValueBytes.length)
        {
          throw new IOException("Unconnected data item is too short.");
        }
        items[i] = new EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse(itemValueBytes);
      } else
      {
        throw new IOException("Unknown item type ID: " + itemTypeId);
      }
    }

    return items;
  }
}
