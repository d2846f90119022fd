package com.soldanix.sc.io.enip.packets.cip;

import com.soldanix.sc.io.enip.utils.ByteUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * {@link EnipPacketSendRRDataItemEntry} with special handling for EIP response messages built for a CIP device.
 * Contains additional information to help with the response if needed.
 */
public class EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse extends EnipPacketSendRRDataItemEntry
{
  /**
   * CIP service code for device instance 'Get Attribute All' responses.
   */
  public static final byte SERVICE_GET_ATTRIBUTES_ALL = (byte) 0x81;

  /**
   * CIP service code for device instance 'Get Attribute Single' responses.
   */
  public static final byte SERVICE_GET_ATTRIBUTE_SINGLE = (byte) 0x8E;

  /**
   * Byte value for the service.
   */
  private final byte service;

  /**
   * Byte value for the request path size.
   */
  private final byte requestPathSize;

  /**
   * Byte value for the status.
   */
  private final byte status;

  /**
   * Byte array for the additional status.
   */
  private final byte[][] additionalStatus;

  /**
   * Byte array for the response value.
   */
  private final byte[] responseValue;

  /**
   * Constructor for the <code>EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse</code>
   * class.
   *
   * @param service           The service for the request.
   * @param status            The status of the CIP response.
   * @param additionalStatus  The additional status of the CIP response.
   * @param responseValue     A byte array containing the response value data.
   * @throws IOException Thrown when pieces of the item can't be created.
   */
  public EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse(byte service, byte status,
    short[] additionalStatus, byte[] responseValue) throws IOException
  {
    // The additional status is converted twice, once for encoding and once for the field, so both
    // hold equal but separate arrays.
    super(ITEM_TYPE_ID_UNCONNECTED_DATA,
      getDataBytes(service, status, getAdditionalStatusBytes(additionalStatus),
        responseValue));
    this.service = service;
    // The request path size byte of a response is reserved and encoded as zero.
    this.requestPathSize = 0x00;
    this.status = status;
    this.additionalStatus = getAdditionalStatusBytes(additionalStatus);
    this.responseValue = responseValue;
  }

  /**
   * Constructor for the <code>EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse</code>
   * class.
   *
   * @param data The byte array containing the data to populate the message response item with.
   */
  public EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse(byte[] data)
  {
    // The layout is service, path size, status, status word count, 2 bytes for each status word,
    // and then the response value. parseItemsFromBytes checks that the data is at least 4 +
    // 2*count bytes long before calling this constructor.
    super(ITEM_TYPE_ID_UNCONNECTED_DATA, data);

    // Parse the data and create the objects accordingly
    int currentByte = 0;

    // Parse the service
    service = data[currentByte++];

    // Parse the request path size
    requestPathSize = data[currentByte++];

    // Parse the status
    status = data[currentByte++];

    // Parse the additional status array size
    int additionalStatusSize = data[currentByte++] & 0xFF;

    // Parse the additional status array
    additionalStatus = new byte[additionalStatusSize][];
    for (int i = 0; i < additionalStatusSize; i++)
    {
      additionalStatus[i] = new byte[]{data[currentByte++], data[currentByte++]};
    }

    // Parse the response value; all remaining data is parsed into the value input array
    int responseValueSize = data.length - currentByte;
    responseValue = new byte[responseValueSize];
    System.arraycopy(data, currentByte, responseValue, 0, responseValueSize);
  }

  /**
   * Getter for the service.
   *
   * @return The message response service value.
   */
  public byte getService()
  {
    return service;
  }

  /**
   * Getter for the request path size.
   *
   * @return The message response request path size.
   */
  public byte getRequestPathSize()
  {
    return requestPathSize;
  }

  /**
   * Getter for the status.
   *
   * @return The message response status.
   */
  public byte getStatus()
  {
    return status;
  }

  /**
   * Getter for the additional status.
   *
   * @return The message response additional status.
   */
  public short[] getAdditionalStatus()
  {
    short[] additionalStatusShorts = new short[additionalStatus.length];

    // Convert the byte array into a short array
    for (int i = 0; i < additionalStatus.length; i++)
      additionalStatusShorts[i] = ByteUtilities.convertBytesToShortLittleEndian(additionalStatus[i]);

    return additionalStatusShorts;
  }

  /**
   * Getter for the response value.
   *
   * @return The message response response value.
   */
  public byte[] getResponseValue()
  {
    return responseValue;
  }

  /**
   * Gets the bytes of the additional status.
   *
   * @param additionalStatus An array of short values representing the additional status of the response.
   * @return The byte array of the additional status.
   */
  private static byte[][] getAdditionalStatusBytes(short[] additionalStatus)
  {
    byte[][] additionalStatusBytes = new byte[additionalStatus.length][];

    // Convert the short array into a byte array
    for (int i = 0; i < additionalStatus.length; i++)
      additionalStatusBytes[i] = ByteUtilities.convertShortToBytesLittleEndian(additionalStatus[i]);

    return additionalStatusBytes;
  }

  /**
   * Gets the bytes containing the data for this item.
   *
   * @param service           The service number for the request.
   * @param status            The status of the CIP response.
   * @param additionalStatus  A byte array containing the additional status of the response.
   * @param responseValue     A byte array containing the response value data.
   * @return The data for this item.
   * @throws IOException Thrown when an error occurs while writing the output stream.
   */
  private static byte[] getDataBytes(byte service, byte status, byte[][] additionalStatus,
    byte[] responseValue) throws IOException
  {
    byte[] outputStreamBytes;
    byte additionalStatusSize;

    // Based on whether additional status was provided, create a ByteArrayOutputStream
    // of the appropriate size
    final int outputStreamSize;
    // This encoding writes service, request path size (0), status and count, the layout the
    // byte-array constructor parses.
    if (additionalStatus != null)
    {
      outputStreamSize = 4 + (2 * additionalStatus.length);
      // The count is cast to a byte, so more than 255 status words would give a wrong count.
      additionalStatusSize = (byte) additionalStatus.length;
    } else
    {
      outputStreamSize = 4;
      additionalStatusSize = 0;
    }
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(outputStreamSize);

    // Fill the output stream
    outputStream.write(service);
    outputStream.write(0x00);
    outputStream.write(status);
    outputStream.write(additionalStatusSize);
    if (additionalStatus != null)
    {
      for (int i = 0; i < additionalStatus.length; i++)
        outputStream.write(additionalStatus[i]);
    }
    // A null responseValue makes this write throw.
    outputStream.write(responseValue);

    // Get the byte array from the output stream and close the output stream
    outputStreamBytes = outputStream.toByteArray();
    outputStream.close();

    return outputStreamBytes;
  }

  /**
   * Top method to do the leg work for conversion to the various device response classes.
   *
   * @param deviceResponseClass The device response class to convert to.
   * @return An object of the device response class, or null on failure.
   */
  public Object as(Class deviceResponseClass)
  {
    Object deviceResponseObject = null;

    // Create the new device response object
    try
    {
      // Create a class constructor for a signature of a byte array
      Constructor constructor =
        deviceResponseClass.getConstructor(new Class[]{byte[].class});

      // Use the constructor to create a new instance of the device response object
      deviceResponseObject = constructor.newInstance(new Object[]{responseValue});
    } catch (Exception e)
    {
      // Conversion failed; null is returned
    }

    return deviceResponseObject;
  }
}
