package com.soldanix.sc.io.enip.packets.cip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * {@link EnipPacketSendRRDataItemEntry} with special handling for EIP messages to be sent directly to a CIP device.
 * Contains additional information to help with the request if needed.
 */
public class EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest extends EnipPacketSendRRDataItemEntry
{
  /**
   * CIP service code for device instance 'Get Attribute All' requests.
   */
  public static final byte SERVICE_GET_ATTRIBUTES_ALL = 0x01;

  /**
   * CIP service code for device instance 'Get Attribute Single' requests.
   */
  public static final byte SERVICE_GET_ATTRIBUTE_SINGLE = 0x0E;

  /**
   * Constant representing a Path Segment Type of 0x20 = Class.
   */
  private static final byte PATH_SEGMENT_TYPE_CLASS = 0x20;

  /**
   * Constant representing a Path Segment Type of 0x24 = Instance.
   */
  private static final byte PATH_SEGMENT_TYPE_INSTANCE = 0x24;

  /**
   * Constant representing a Path Segment Type of 0x30 = Attribute.
   */
  private static final byte PATH_SEGMENT_TYPE_ATTRIBUTE = 0x30;

  /**
   * Null attribute ID of 0x00. Used as a default attribute ID when none is specified.
   */
  private static final byte NULL_ATTRIBUTE_ID = 0x00;

  /**
   * Null extra data to be used where no extra data is provided.
   */
  private static final byte[] NULL_EXTRA_DATA = null;

  /**
   * Byte value for the service.
   */
  private final byte service;

  /**
   * Byte value for the request path class.
   */
  private final byte requestPathClass;

  /**
   * Byte value for the request path instance.
   */
  private final byte requestPathInstance;

  /**
   * Byte value for the request path attribute.
   */
  private final byte requestPathAttribute;

  /**
   * Flag indicating whether this request has a request path attribute.
   */
  private final boolean hasRequestPathAttribute;

  /**
   * Byte array for the extra data at the end of the request.
   */
  private final byte[] extraData;

  /**
   * Flag indicating whether this request has extra data at the end of it.
   */
  private final boolean hasExtraData;

  /**
   * Constructor for the <code>EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest</code>
   * class.
   *
   * @param service              The service for the request.
   * @param requestPathClass     The class ID to be used as part of the request path.
   * @param requestPathInstance  The instance ID to be used as part of the request path.
   * @throws IOException Thrown when pieces of the item can't be created.
   */
  public EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest(byte service, byte requestPathClass,
    byte requestPathInstance) throws IOException
  {
    // When no attribute is given, the attribute segment is left out of the path and no extra data
    // is added.
    this(service, requestPathClass, requestPathInstance, NULL_ATTRIBUTE_ID, false, NULL_EXTRA_DATA, false);
  }

  /**
   * Constructor for the <code>EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest</code>
   * class.
   *
   * @param service                 The service for the request.
   * @param requestPathClass        The class ID to be used as part of the request path.
   * @param requestPathInstance     The instance ID to be used as part of the request path.
   * @param requestPathAttribute    The attribute ID to be used as part of the request path.
   * @throws IOException Thrown when pieces of the item can't be created.
   */
  public EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest(byte service, byte requestPathClass,
    byte requestPathInstance, byte requestPathAttribute) throws IOException
  {
    this(service, requestPathClass, requestPathInstance, requestPathAttribute, true, NULL_EXTRA_DATA, false);
  }

  /**
   * Constructor for the <code>EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest</code>
   * class.
   *
   * @param service                 The service for the request.
   * @param requestPathClass        The class ID to be used as part of the request path.
   * @param requestPathInstance     The instance ID to be used as part of the request path.
   * @param requestPathAttribute    The attribute ID to be used as part of the request path.
   * @param extraData               A byte array containing any extra data needed for the request.
   * @throws IOException Thrown when pieces of the item can't be created.
   */
  public EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest(byte service, byte requestPathClass,
    byte requestPathInstance, byte requestPathAttribute, byte[] extraData) throws IOException
  {
    // With the extra data flag set, a null extraData makes the write inside getDataBytes throw.
    this(service, requestPathClass, requestPathInstance, requestPathAttribute, true, extraData, true);
  }

  /**
   * Constructor for the <code>EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest</code>
   * class.
   *
   * @param service                   The service for the request.
   * @param requestPathClass          The class ID to be used as part of the request path.
   * @param requestPathInstance       The instance ID to be used as part of the request path.
   * @param requestPathAttribute      The attribute ID to be used as part of the request path.
   * @param hasRequestPathAttribute   Flag indicating whether this request has a request path attribute.
   * @param extraData                 A byte array containing any extra data needed for the request.
   * @param hasExtraData              Flag indicating whether this request has extra data at the end of it.
   * @throws IOException Thrown when pieces of the item can't be created.
   */
  public EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest(byte service, byte requestPathClass,
    byte requestPathInstance, byte requestPathAttribute, boolean hasRequestPathAttribute, byte[] extraData,
    boolean hasExtraData) throws IOException
  {
    // The item value is fully built before super is called, so the encoded bytes are fixed at
    // construction time and do not follow the fields below.
    super(ITEM_TYPE_ID_UNCONNECTED_DATA, getDataBytes(service, requestPathClass, requestPathInstance,
      requestPathAttribute, hasRequestPathAttribute, extraData, hasExtraData));
    this.service = service;
    this.requestPathClass = requestPathClass;
    this.requestPathInstance = requestPathInstance;
    this.requestPathAttribute = requestPathAttribute;
    this.hasRequestPathAttribute = hasRequestPathAttribute;
    // The caller's array is stored without copying, and it is already part of the encoded value.
    this.extraData = extraData;
    this.hasExtraData = hasExtraData;
  }

  /**
   * Getter for the service.
   *
   * @return The service value.
   */
  public byte getService()
  {
    return service;
  }

  /**
   * Getter for the request path class.
   *
   * @return The request path class.
   */
  public byte getRequestPathClass()
  {
    return requestPathClass;
  }

  /**
   * Getter for the request path instance.
   *
   * @return The request path instance.
   */
  public byte getRequestPathInstance()
  {
    return requestPathInstance;
  }

  /**
   * Getter for the request path attribute.
   *
   * @return The request path attribute.
   */
  public byte getRequestPathAttribute()
  {
    return requestPathAttribute;
  }

  /**
   * Getter for the request path attribute flag.
   *
   * @return The state of the request path attribute flag.
   */
  public boolean hasRequestPathAttribute()
  {
    return hasRequestPathAttribute;
  }

  /**
   * Gets the bytes containing the data for this item.
   *
   * @param service                 The service number for the request.
   * @param requestPathClass        The class ID to be used as part of the request path.
   * @param requestPathInstance     The instance ID to be used as part of the request path.
   * @param requestPathAttribute    The attribute ID to be used as part of the request path.
   * @param hasRequestPathAttribute Flag indicating whether this request has a request path attribute.
   * @param extraData               A byte array containing any extra data needed for the request.
   * @param hasExtraData            Flag indicating whether this request has extra data at the end of it.
   * @return The data for this item.
   * @throws IOException Thrown when an error occurs while writing the output stream.
   */
  private static byte[] getDataBytes(byte service, byte requestPathClass, byte requestPathInstance,
    byte requestPathAttribute, boolean hasRequestPathAttribute, byte[] extraData,
    boolean hasExtraData) throws IOException
  {
    byte[] outputStreamBytes;
    byte requestPathSize;

    // Based on whether a request path attribute was provided, create a ByteArrayOutputStream
    // of the appropriate size
    final int outputStreamSize;
    // The path size is counted in 16-bit words, and each segment is a type byte plus an ID byte.
    // Two segments give a size of 2 and 3 segments give 3, and the byte total is the service byte,
    // the size byte and 2 bytes per segment, which is 5 or 7. Extra data only makes the stream
    // grow beyond this capacity.
    if (!hasRequestPathAttribute)
    {
      outputStreamSize = 5;
      requestPathSize = 2;
    } else
    {
      outputStreamSize = 7;
      requestPathSize = 3;
    }
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(outputStreamSize);

    // Fill the output stream
    outputStream.write(service);
    outputStream.write(requestPathSize);
    // The segments must appear in class, instance and then attribute order, since each type byte
    // is followed directly by its ID.
    outputStream.write(PATH_SEGMENT_TYPE_CLASS);
    outputStream.write(requestPathClass);
    outputStream.write(PATH_SEGMENT_TYPE_INSTANCE);
    outputStream.write(requestPathInstance);
    if (hasRequestPathAttribute)
    {
      outputStream.write(PATH_SEGMENT_TYPE_ATTRIBUTE);
      outputStream.write(requestPathAttribute);
    }
    if (hasExtraData)
      outputStream.write(extraData);

    // Get the byte array from the output stream and close the output stream
    outputStreamBytes = outputStream.toByteArray();
    outputStream.close();

    return outputStreamBytes;
  }
}
