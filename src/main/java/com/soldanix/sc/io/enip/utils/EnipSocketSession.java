package com.soldanix.sc.io.enip.utils;

import com.soldanix.sc.io.enip.packets.EnipPacket;
import com.soldanix.sc.io.enip.packets.EnipPacketCommand;
import com.soldanix.sc.io.enip.packets.EnipPacketRegistrationData;
import com.soldanix.sc.io.enip.packets.EnipPacketStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Establishes an Ethernet/IP session with a device via a socket connection.
 */
public class EnipSocketSession {

    /**
     * 44818 is the registered EtherNet/IP TCP port, used when no port is given.
     */
    private static final int DEFAULT_CONNECTION_PORT = 44818;
    /**
     * 30000 ms fits in a short (at most 32767). It is the silence allowed after the last received
     * data, and open() always uses it for session registration.
     */
    public static final short TIMEOUT_DEFAULT = 30000;

    private final String connectionUrl;
    /**
     * This value is only sent in the register request. open() replaces it with the handle the
     * device returns, and that handle is then used for every request and for the unregister
     * command.
     */
    private int sessionHandle = 0x0001;
    private SocketConnection socketConnection = null;
    private InputStream socketConnectionInputStream = null;
    private OutputStream socketConnectionOutputStream = null;

    /**
     * Constructs a new <code>EnipSocketSession</code> object for the device IP address provided.
     *
     * @param connectionIpAddress The IP address of the device to be connected to.
     */
    public EnipSocketSession(String connectionIpAddress) {
        this(connectionIpAddress, DEFAULT_CONNECTION_PORT);
    }

    /**
     * Constructs a new <code>EnipSocketSession</code> object for the device IP address provided.
     *
     * @param connectionIpAddress The IP address of the device to be connected to.
     * @param connectionPort      The port of the device to be connect to.
     */
    public EnipSocketSession(String connectionIpAddress, int connectionPort) {
        connectionUrl = "socket://" + connectionIpAddress + ":" + connectionPort;
    }

    /**
     * Opens a socket connection for the EtherNet/IP session.
     *
     * @throws IOException If an open connection is already detected.
     */
    public void open() throws IOException {
        // Check if we have an open connection (throw exception)
        if (socketConnection != null) {
            throw new IOException("Socket connection already open");
        }

        // Open the socket connection, and gain access to the input and output streams
        socketConnection = (SocketConnection) Connector.open(connectionUrl);
        // The streams must be open before registration, because sendPacketAndGetResponse reaches
        // them through the getters, which throw while they are null.
        socketConnectionInputStream = socketConnection.openInputStream();
        socketConnectionOutputStream = socketConnection.openOutputStream();

        // Register the session and update the session handle (protocol version 1, option flags 0)
        long senderContext = 0x0000000000000000L;
        byte[] commandSpecificData =
            (new EnipPacketRegistrationData((short) 1, (short) 0)).getBytes();
        EnipPacket
            registerSessionRequest =
            new EnipPacket(EnipPacketCommand.REGISTER_SESSION, sessionHandle,
                EnipPacketStatus.SUCCESS, senderContext, EnipPacket.STANDARD_OPTIONS_VALUE,
                commandSpecificData);
        boolean registered = false;
        try {
            byte[] registerSessionResponseBytes =
                sendPacketAndGetResponse(registerSessionRequest, TIMEOUT_DEFAULT);
            EnipPacket
                registerSessionResponse = new EnipPacket(registerSessionResponseBytes);

            // From here on, the device-assigned handle goes into every packet sent on this
            // connection.
            sessionHandle = registerSessionResponse.getSessionHandle();
            registered = true;
        } finally {
            // A failed registration closes the connection, so open() can be called again
            if (!registered) {
                socketConnectionInputStream.close();
                socketConnectionOutputStream.close();
                socketConnection.close();
                socketConnectionInputStream = null;
                socketConnectionOutputStream = null;
                socketConnection = null;
            }
        }
    }

    /**
     * Closes the socket connection for the EtherNet/IP session.
     *
     * @throws IOException If an open connection was not detected.
     */
    public void close() throws IOException {
        // Check if we have an open connection (throw exception)
        if (socketConnection == null) {
            throw new IOException("Socket connection not open");
        }

        // Unregister the session (protocol version 1, option flags 0)
        long senderContext = 0x0000000000000000L;
        byte[] commandSpecificData =
            (new EnipPacketRegistrationData((short) 1, (short) 0)).getBytes();
        EnipPacket
            unregisterSessionRequest =
            new EnipPacket(EnipPacketCommand.UNREGISTER_SESSION, sessionHandle,
                EnipPacketStatus.SUCCESS, senderContext, EnipPacket.STANDARD_OPTIONS_VALUE,
                commandSpecificData);
        // No reply is read for the unregister command; the streams and the socket are closed right
        // after it is written, even when the write fails.
        try {
            socketConnectionOutputStream.write(unregisterSessionRequest.getBytes());
        } finally {
            // Close the socket connection streams and connection itself
            socketConnectionInputStream.close();
            socketConnectionOutputStream.close();
            socketConnection.close();
            socketConnectionInputStream = null;
            socketConnectionOutputStream = null;
            // Clearing the fields lets open() be called again on this object and makes the getters
            // report the session as not open.
            socketConnection = null;
        }
    }

    /**
     * Gets the active InputStream object for the EtherNet/IP session.
     *
     * @return <code>InputStream</code> - Socket connection's <code>InputStream</code> to read data
     * from.
     * @throws IOException If an open connection was not detected.
     */
    public InputStream getInputStream() throws IOException {
        // Check if we have an open connection (throw exception)
        if (socketConnectionInputStream == null) {
            throw new IOException("Socket connection not open");
        }

        // Return the connection's input stream
        return socketConnectionInputStream;
    }

    /**
     * Gets the active OutputStream object for the EtherNet/IP session.
     *
     * @return <code>OutputStream</code> - Socket connection's <code>OutputStream</code> to send
     * data to.
     * @throws IOException If an open connection was not detected.
     */
    public OutputStream getOutputStream() throws IOException {
        // Check if we have an open connection (throw exception)
        if (socketConnectionOutputStream == null) {
            throw new IOException("Socket connection not open");
        }

        // Return the connection's output stream
        return socketConnectionOutputStream;
    }

    /**
     * Gets the session handle for the open EtherNet/IP session.
     *
     * @return <code>int</code> - EtherNet/IP session handle assigned by connected device.
     * @throws IOException If an open connection was not detected.
     */
    public int getSessionHandle() throws IOException {
        // Check if we have an open connection (throw exception)
        if (socketConnectionOutputStream == null) {
            // Whether the session is open is judged by the output stream, which is set during
            // open() before registration and cleared by close().
            throw new IOException("Socket connection not open");
        }

        // Return the session handle
        return sessionHandle;
    }

    /**
     * Sends an EtherNet/IP packet over the connection, and returns the response from the device.
     * This method waits for inbound data until <code>timeoutMillis</code> of inactivity on the
     * socket connection has elapsed, and returns as soon as received data is followed by a check
     * with no further data available.
     *
     * @param packet        The EtherNet/IP packet to send
     * @param timeoutMillis Milliseconds socket is allowed to be inactive before completing this
     *                      function
     * @return <code>byte[]</code> the sent packet's Ethernet/IP response packet, empty if no data
     * was received.
     * @throws IOException if a socket connection has not been opened.
     */
    public byte[] sendPacketAndGetResponse(EnipPacket packet,
        long timeoutMillis) throws IOException {
        // Send the packet over the connection
        byte[] packetBytes = packet.getBytes();
        getOutputStream().write(packetBytes);

        // Create reference to socket connection's input stream, and other variables
        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        InputStream inputStream = getInputStream();
        // The timeout counts from the most recent received data, not from the send, so data that
        // keeps arriving extends the wait beyond timeoutMillis.
        long lastDataTime = System.currentTimeMillis();
        long timeSinceLastData = -1;
        byte[] bytes;

        // Loop until no data has been received for the timeout period
        // NOTE: The conditional here should first run due to timeSinceLastData being initialized
        //       to a value of -1.
        while (timeSinceLastData < timeoutMillis) {
            timeSinceLastData = System.currentTimeMillis() - lastDataTime;

            // If new data is available on the socket's input stream buffer, read and store it to
            // our ByteArrayOutputStream object for future use.
            if (inputStream.available() > 0) {
                // Reading only as many bytes as available() reports keeps the loop checking the
                // elapsed time between reads.
                bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                outputBuffer.write(bytes);

                // Update the system time for when the last data was received
                lastDataTime = System.currentTimeMillis();
            } else {
                // Last check of input stream failed, check if we have any bytes stored in our
                // ByteArrayOutputStream object. If we have any data, then we have received the
                // data, and should return it now.
                if (outputBuffer.size() > 0) {
                    // Break out of the while loop since we have received the response.
                    break;
                }
            }
        }

        // Convert and return socket buffer to byte[]. The outputBuffer variable may be empty if no
        // data was received. The calling method must handle this scenario accordingly.
        return outputBuffer.toByteArray();
    }
}
