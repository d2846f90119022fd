package com.soldanix.sc.io.enip.packets.services;

import com.soldanix.americas.sc.extensions.logging.Logger;
import com.soldanix.sc.io.enip.packets.EnipPacket;
import com.soldanix.sc.io.enip.packets.EnipPacketCommand;
import com.soldanix.sc.io.enip.packets.EnipPacketStatus;
import com.soldanix.sc.io.enip.packets.cip.EnipPacketSendRRData;
import com.soldanix.sc.io.enip.packets.cip.EnipPacketSendRRDataItemEntry;
import com.soldanix.sc.io.enip.packets.cip.EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest;
import com.soldanix.sc.io.enip.packets.cip.EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse;
import com.soldanix.sc.io.enip.packets.cip.EnipPacketSendRRDataItemEntryNullAddress;
import com.soldanix.sc.io.enip.utils.EnipSocketSession;

import java.io.IOException;
import java.util.Random;

/**
 * EtherNet/IP "Get Attributes Single" CIP Service.
 */
public class EnipServiceGetAttributeSingle {

    /**
     * Sends a Get Attributes Single CIP service request to the device connected on the provided
     * connection socket.
     *
     * @param getAttrSingleClass     The device's CIP Class, with which the request will target.
     * @param getAttrSingleInstance  The device's CIP Instance, with which the request will target.
     * @param getAttrSingleAttribute The device's CIP Attribute, with which the request will target.
     * @param enipSocketSession      The device socket connection on which the request packet should
     *                               be sent.
     * @param timeoutMs              The time in milliseconds to wait for response data from the
     *                               device.
     * @return The device response as an <code>EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse</code>
     * object, or <code>null</code> if the response contains no such item.
     * @throws IOException If a failure occurred while attempting to send the request or retrieve
     *                     the response to/from the device.
     */
    public static EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse sendRequest(
        byte getAttrSingleClass,
        byte getAttrSingleInstance,
        byte getAttrSingleAttribute,
        EnipSocketSession enipSocketSession,
        short timeoutMs) throws IOException {
        // Extract the session handle from the socket session object
        int sessionHandle = enipSocketSession.getSessionHandle();

        // Generate random number for sender context
        long senderContext = new Random().nextLong();

        // Build the Get Attributes Single CIP Service request
        EnipPacket getAttributeSingleRequest =
            createEnipGetAttributeSingleRequestPacket(getAttrSingleClass, getAttrSingleInstance,
                getAttrSingleAttribute, sessionHandle, senderContext);

        // Send the packet to the device and get the response
        byte[] getAttributeSingleResponseBytes =
            enipSocketSession.sendPacketAndGetResponse(getAttributeSingleRequest, timeoutMs);

        // Extract Get Attributes Single response data items
        EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse
            getAttributeSingleResponseData =
            parseEnipGetAttributeSingleResponsePacketForData(getAttributeSingleResponseBytes);

        // Null here means the reply held no message route response item. The session handle is
        // read first and throws IOException unless open() has completed, so this overload needs a
        // session that is already open. Because timeoutMs is a short, the longest wait it accepts
        // is 32767 ms. That wait is measured as silence after the last received data, not as total
        // time.
        return getAttributeSingleResponseData;
    }

    /**
     * Sends a Get Attributes Single CIP service request to the device connected on the provided
     * connection socket.
     *
     * @param getAttrSingleClass     The device's CIP Class, with which the request will target.
     * @param getAttrSingleInstance  The device's CIP Instance, with which the request will target.
     * @param getAttrSingleAttribute The device's CIP Attribute, with which the request will target.
     * @param enipSocketSession      The device socket connection on which the request packet should
     *                               be sent.
     * @param timeoutMs              The time in milliseconds to wait for response data from the
     *                               device.
     * @param deviceResponseClass    The class to cast the device response as. This should extend
     *                               the EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse
     *                               object.
     * @return The device response as the provided deviceResponseClass, or <code>null</code> if the
     * response contains no message route response item.
     * @throws IOException If a failure occurred while attempting to send the request or retrieve
     *                     the response to/from the device.
     */
    public static Object sendRequest(byte getAttrSingleClass,
        byte getAttrSingleInstance,
        byte getAttrSingleAttribute,
        EnipSocketSession enipSocketSession,
        short timeoutMs,
        Class deviceResponseClass) throws IOException {
        // Delegates to the session overload, so the same open-session requirement and timeout
        // rules apply. The result of as() is returned typed as Object, and the caller casts it to
        // the class it passed in.
        EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse
            getAttributeSingleResponseData =
            sendRequest(getAttrSingleClass, getAttrSingleInstance, getAttrSingleAttribute,
                enipSocketSession, timeoutMs);

        // Cast the response data to the provided device response class; no route response item
        // gives null
        Object deviceResponse = getAttributeSingleResponseData == null ? null
            : getAttributeSingleResponseData.as(deviceResponseClass);

        return deviceResponse;
    }

    /**
     * Sends a Get Attributes Single CIP service request to the device connected on the provided
     * connection socket.
     *
     * @param getAttrSingleClass     The device's CIP Class, with which the request will target.
     * @param getAttrSingleInstance  The device's CIP Instance, with which the request will target.
     * @param getAttrSingleAttribute The device's CIP Attribute, with which the request will target.
     * @param enipSocketSession      The device socket connection on which the request packet should
     *                               be sent.
     * @return The device response as an <code>EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse</code>
     * object, or <code>null</code> if the response contains no such item.
     * @throws IOException If a failure occurred while attempting to send the request or retrieve
     *                     the response to/from the device.
     */
    public static EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse sendRequest(
        byte getAttrSingleClass, byte getAttrSingleInstance, byte getAttrSingleAttribute,
        EnipSocketSession enipSocketSession) throws IOException {
        // TIMEOUT_DEFAULT is 30000 ms of silence after the last received data, which still fits in
        // the short timeout parameter (at most 32767).
        return sendRequest(getAttrSingleClass, getAttrSingleInstance, getAttrSingleAttribute,
            enipSocketSession, EnipSocketSession.TIMEOUT_DEFAULT);
    }

    /**
     * Sends a Get Attributes Single CIP service request to the device connected on the provided
     * connection socket.
     *
     * @param getAttrSingleClass     The device's CIP Class, with which the request will target.
     * @param getAttrSingleInstance  The device's CIP Instance, with which the request will target.
     * @param getAttrSingleAttribute The device's CIP Attribute, with which the request will target.
     * @param enipSocketSession      The device socket connection on which the request packet should
     *                               be sent.
     * @param deviceResponseClass    The class to cast the device response as. This should extend
     *                               the EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse
     *                               object.
     * @return The device response as the provided deviceResponseClass, or <code>null</code> if the
     * response contains no message route response item.
     * @throws IOException If a failure occurred while attempting to send the request or retrieve
     *                     the response to/from the device.
     */
    public static Object sendRequest(byte getAttrSingleClass,
        byte getAttrSingleInstance,
        byte getAttrSingleAttribute,
        EnipSocketSession enipSocketSession,
        Class deviceResponseClass) throws IOException {
        // Same as the timeout-taking Class overload but with TIMEOUT_DEFAULT.
        return sendRequest(getAttrSingleClass, getAttrSingleInstance, getAttrSingleAttribute,
            enipSocketSession, EnipSocketSession.TIMEOUT_DEFAULT, deviceResponseClass);
    }

    /**
     * Sends a Get Attributes Single CIP service request to the device at the provided connection IP
     * address. This method will open an EtherNet/IP socket connection using the provided IP
     * address, send the Get Attributes Single request, then close the socket connection.
     *
     * @param getAttrSingleClass     The device's CIP Class, with which the request will target.
     * @param getAttrSingleInstance  The device's CIP Instance, with which the request will target.
     * @param getAttrSingleAttribute The device's CIP Attribute, with which the request will target.
     * @param connectionIpAddress    The IP address of the device to send the Get Attributes Single
     *                               request to.
     * @param timeoutMs              The time in milliseconds to wait for response data from the
     *                               device.
     * @return The device response as an <code>EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse</code>
     * object, or <code>null</code> if the response contains no such item.
     * @throws IOException If a failure occurred while attempting to open the socket connection,
     *                     send the request, retrieve the response, or close the socket connection.
     */
    public static EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse sendRequest(
        byte getAttrSingleClass, byte getAttrSingleInstance, byte getAttrSingleAttribute,
        String connectionIpAddress, short timeoutMs) throws IOException {
        // Open the Ethernet/IP connection with the device
        Logger.LOG_DEBUG(
            "Opening an EtherNet/IP socket connection to the following device: " + connectionIpAddress);
        // A new session is built for every call, so each request pays for a TCP connect plus
        // session registration and unregistration. For several reads from one device, open one
        // EnipSocketSession and use the session overloads instead. This constructor uses port
        // 44818.
        EnipSocketSession enipSocketSession = new EnipSocketSession(connectionIpAddress);
        // open() registers the session and waits up to TIMEOUT_DEFAULT for that reply, independent
        // of timeoutMs. It also replaces the session handle with the one the device assigns, which
        // the request below then reads.
        enipSocketSession.open();

        // Send the Get Attributes Single request
        EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse
            getAttributeSingleResponseData;
        try {
            getAttributeSingleResponseData =
                sendRequest(getAttrSingleClass, getAttrSingleInstance, getAttrSingleAttribute,
                    enipSocketSession, timeoutMs);
        } finally {
            // Close the Ethernet/IP connection with the device, also when the request failed
            Logger.LOG_DEBUG(
                "Closing the Ethernet/IP socket connection to the following device: " + connectionIpAddress);
            // close() writes the unregister command and closes the streams and the socket. The
            // response was already parsed into an object, so it stays usable after the connection
            // is gone.
            enipSocketSession.close();
        }

        return getAttributeSingleResponseData;
    }

    /**
     * Sends a Get Attributes Single CIP service request to the device at the provided connection IP
     * address. This method will open an EtherNet/IP socket connection using the provided IP
     * address, send the Get Attributes Single request, then close the socket connection.
     *
     * @param getAttrSingleClass     The device's CIP Class, with which the request will target.
     * @param getAttrSingleInstance  The device's CIP Instance, with which the request will target.
     * @param getAttrSingleAttribute The device's CIP Attribute, with which the request will target.
     * @param connectionIpAddress    The IP address of the device to send the Get Attributes Single
     *                               request to.
     * @param timeoutMs              The time in milliseconds to wait for response data from the
     *                               device.
     * @param deviceResponseClass    The class to cast the device response as. This should extend
     *                               the EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse
     *                               object.
     * @return The device response as the provided deviceResponseClass, or <code>null</code> if the
     * response contains no message route response item.
     * @throws IOException If a failure occurred while attempting to open the socket connection,
     *                     send the request, retrieve the response, or close the socket connection.
     */
    public static Object sendRequest(byte getAttrSingleClass,
        byte getAttrSingleInstance,
        byte getAttrSingleAttribute,
        String connectionIpAddress,
        short timeoutMs,
        Class deviceResponseClass) throws IOException {
        // The conversion runs on the result of the open, request and close sequence, after the
        // connection has already been closed; no route response item gives null.
        EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse
            getAttributeSingleResponseData =
            sendRequest(getAttrSingleClass, getAttrSingleInstance, getAttrSingleAttribute,
                connectionIpAddress, timeoutMs);
        return getAttributeSingleResponseData == null ? null
            : getAttributeSingleResponseData.as(deviceResponseClass);
    }

    /**
     * Sends a Get Attributes Single CIP service request to the device at the provided connection IP
     * address. This method will open an EtherNet/IP socket connection using the provided IP
     * address, send the Get Attributes Single request, then close the socket connection.
     *
     * @param getAttrSingleClass     The device's CIP Class, with which the request will target.
     * @param getAttrSingleInstance  The device's CIP Instance, with which the request will target.
     * @param getAttrSingleAttribute The device's CIP Attribute, with which the request will target.
     * @param connectionIpAddress    The IP address of the device to send the Get Attributes Single
     *                               request to.
     * @return The device response as an <code>EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse</code>
     * object, or <code>null</code> if the response contains no such item.
     * @throws IOException If a failure occurred while attempting to open the socket connection,
     *                     send the request, retrieve the response, or close the socket connection.
     */
    public static EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse sendRequest(
        byte getAttrSingleClass, byte getAttrSingleInstance, byte getAttrSingleAttribute,
        String connectionIpAddress) throws IOException {
        // Uses TIMEOUT_DEFAULT (30000 ms) for the Get Attribute Single reply, the same default
        // that open() uses for registration.
        return sendRequest(getAttrSingleClass, getAttrSingleInstance, getAttrSingleAttribute,
            connectionIpAddress, EnipSocketSession.TIMEOUT_DEFAULT);
    }

    /**
     * Sends a Get Attributes Single CIP service request to the device at the provided connection IP
     * address. This method will open an EtherNet/IP socket connection using the provided IP
     * address, send the Get Attributes Single request, then close the socket connection.
     *
     * @param getAttrSingleClass     The device's CIP Class, with which the request will target.
     * @param getAttrSingleInstance  The device's CIP Instance, with which the request will target.
     * @param getAttrSingleAttribute The device's CIP Attribute, with which the request will target.
     * @param connectionIpAddress    The IP address of the device to send the Get Attributes Single
     *                               request to.
     * @param deviceResponseClass    The class to cast the device response as. This should extend
     *                               the EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse
     *                               object.
     * @return The device response as the provided deviceResponseClass, or <code>null</code> if the
     * response contains no message route response item.
     * @throws IOException If a failure occurred while attempting to open the socket connection,
     *                     send the request, retrieve the response, or close the socket connection.
     */
    public static Object sendRequest(byte getAttrSingleClass,
        byte getAttrSingleInstance,
        byte getAttrSingleAttribute,
        String connectionIpAddress,
        Class deviceResponseClass) throws IOException {
        // Combines the default timeout with the conversion to deviceResponseClass. Every call
        // opens and closes its own connection.
        return sendRequest(getAttrSingleClass, getAttrSingleInstance, getAttrSingleAttribute,
            connectionIpAddress, EnipSocketSession.TIMEOUT_DEFAULT, deviceResponseClass);
    }

    /**
     * This method generates an EtherNet/IP packet for sending a Get Attributes Single CIP request
     * to a general EtherNet/IP device.
     *
     * @param getAttrSingleClass     The device's CIP Class, with which the request will target.
     * @param getAttrSingleInstance  The device's CIP Instance, with which the request will target.
     * @param getAttrSingleAttribute The device's CIP Attribute, with which the request will target.
     * @param sessionHandle          The device's session handle, get by registering a session with
     *                               the device.
     * @param senderContext          Arbitrary 8-byte value sent with the request.
     * @return An <code>EnipPacket</code> of Get Attributes Single request.
     * @throws IOException If a failure occurred while generating the packet.
     */
    private static EnipPacket createEnipGetAttributeSingleRequestPacket(byte getAttrSingleClass,
        byte getAttrSingleInstance,
        byte getAttrSingleAttribute,
        int sessionHandle,
        long senderContext) throws IOException {
        // Initialize data (service code 0x0E is the CIP Get Attribute Single service)
        EnipPacketSendRRDataItemEntryNullAddress requestDataItemNullAddress =
            new EnipPacketSendRRDataItemEntryNullAddress();
        // Class, instance and attribute are each passed as a single byte, so only ids that fit in
        // eight bits can be addressed through this service class.
        EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest requestDataItemUnconnectedData =
            new EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest(
                EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest.SERVICE_GET_ATTRIBUTE_SINGLE,
                getAttrSingleClass, getAttrSingleInstance, getAttrSingleAttribute);

        // The null address item comes before the unconnected message item, the order the common
        // packet format uses for an unconnected SendRRData request. The bytes of this SendRRData
        // body become the command-specific data of the outer packet below.
        EnipPacketSendRRData
            getAttributeSingleRequestData =
            new EnipPacketSendRRData(EnipPacketSendRRData.INTERFACE_HANDLE_CIP,
                EnipPacketSendRRData.TIMEOUT_DEFAULT,
                new EnipPacketSendRRDataItemEntry[]{requestDataItemNullAddress,
                    requestDataItemUnconnectedData});

        // Build the request packet
        EnipPacket enipPacketGetAttributeSingleRequest =
            new EnipPacket(EnipPacketCommand.SEND_RR_DATA, sessionHandle, EnipPacketStatus.SUCCESS,
                senderContext, EnipPacket.STANDARD_OPTIONS_VALUE,
                getAttributeSingleRequestData.getBytes());

        return enipPacketGetAttributeSingleRequest;
    }

    /**
     * Parses the Get Attributes Single response packet from the device, and returns the response
     * data.
     *
     * @param getAttributeSingleResponseBytes The bytes of the device response packet.
     * @return An <code>EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse</code> of device
     * response data, or <code>null</code> if the response contains no such item.
     * @throws IOException If a failure occurred while parsing the response bytes.
     */
    private static EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse parseEnipGetAttributeSingleResponsePacketForData(
        byte[] getAttributeSingleResponseBytes) throws IOException {
        // Parse response data packet
        EnipPacket
            getAttributeSingleResponse = new EnipPacket(getAttributeSingleResponseBytes);

        // Extract response data items
        EnipPacketSendRRData getAttributeSingleResponseData =
            new EnipPacketSendRRData(getAttributeSingleResponse.getCommandSpecificData());
        // A reply carries an address item as well as the data item, so the items are searched by
        // type instead of being taken by position.
        EnipPacketSendRRDataItemEntry[] getAttributeSingleResponseItems =
            getAttributeSingleResponseData.getItems();

        // Find the device response data item
        EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse
            enipPacketSendRRDataItemEntryEncapCipMessageRouteResponse = null;
        // Items are scanned in order and the first message route response wins; any later one is
        // ignored. An empty item array leaves the result null.
        for (int x = 0; x < getAttributeSingleResponseItems.length; x++) {
            if (getAttributeSingleResponseItems[x] instanceof
                EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse) {
                enipPacketSendRRDataItemEntryEncapCipMessageRouteResponse =
                    (EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse)
                        getAttributeSingleResponseItems[x];
                break;
            }
        }

        // Null is returned rather than thrown, and callers of the non-Class overloads receive it
        // unchanged.
        return enipPacketSendRRDataItemEntryEncapCipMessageRouteResponse;
    }

}
