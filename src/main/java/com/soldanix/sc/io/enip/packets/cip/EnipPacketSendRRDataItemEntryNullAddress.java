package com.soldanix.sc.io.enip.packets.cip;

/**
 * {@link EnipPacketSendRRDataItemEntry} with special handling for Null Address Items. Contains additional information
 * to help build appropriate null address items.
 */
public class EnipPacketSendRRDataItemEntryNullAddress extends EnipPacketSendRRDataItemEntry
{
  /**
   * Content byte array for null address item entries.
   */
  private static final byte[] NULL_ADDRESS = new byte[0];

  /**
   * Constructor for the <code>EnipPacketSendRRDataItemEntryNullAddress</code> class.
   */
  public EnipPacketSendRRDataItemEntryNullAddress()
  {
    // The shared empty array makes the length field 0, so the encoded item is just the 4-byte
    // header.
    super(EnipPacketSendRRDataItemEntry.ITEM_TYPE_ID_NULL_ADDRESS, NULL_ADDRESS);
  }
}
