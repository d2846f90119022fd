package com.soldanix.sc.io.enip.packets.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.soldanix.sc.io.enip.EnipTestSupport;
import com.soldanix.sc.io.enip.packets.EnipPacket;
import com.soldanix.sc.io.enip.packets.EnipPacketCommand;
import com.soldanix.sc.io.enip.packets.EnipPacketStatus;
import com.soldanix.sc.io.enip.packets.cip.EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse;
import com.soldanix.sc.io.enip.packets.device.EnipPacketDeviceProlineAssembly100Response;
import com.soldanix.sc.io.enip.utils.EnipSocketSession;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.FutureTask;

import org.junit.Test;

/**
 * Get Attribute Single called as a library, against the device stand-in.
 */
public class EnipServiceGetAttributeSingleTest extends EnipTestSupport {

	private static final byte CLASS = 4;
	private static final byte INSTANCE = 100;
	private static final byte ATTRIBUTE = 3;

	@Test
	public void sendsRequestsOverSessionsAndByIp() throws IOException {
		// The raw response value must equal the whole 32-byte assembly, and the device class reads
		// volume flow from its offset 8.
		ByteBuffer data = assembly(32).putFloat(8, 1.5f);
		startDevice("127.0.0.2", data);

		EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse response =
				EnipServiceGetAttributeSingle.sendRequest(CLASS, INSTANCE, ATTRIBUTE, "127.0.0.2");
		assertEquals(EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse.SERVICE_GET_ATTRIBUTE_SINGLE,
				response.getService());
		assertEquals(0, response.getStatus());
		assertArrayEquals(data.array(), response.getResponseValue());

		// Given a result class, sendRequest returns the reply decoded as that class instead of the
		// raw route response.
		EnipPacketDeviceProlineAssembly100Response device = (EnipPacketDeviceProlineAssembly100Response)
				EnipServiceGetAttributeSingle.sendRequest(CLASS, INSTANCE, ATTRIBUTE, "127.0.0.2", (short) 1000,
						EnipPacketDeviceProlineAssembly100Response.class);
		assertEquals(1.5f, device.getVolumeFlow(), 0);

		// One opened session carries both requests that follow and is closed by the caller.
		EnipSocketSession session = new EnipSocketSession("127.0.0.2");
		session.open();
		device = (EnipPacketDeviceProlineAssembly100Response) EnipServiceGetAttributeSingle.sendRequest(CLASS,
				INSTANCE, ATTRIBUTE, session, EnipPacketDeviceProlineAssembly100Response.class);
		assertEquals(1.5f, device.getVolumeFlow(), 0);
		response = EnipServiceGetAttributeSingle.sendRequest(CLASS, INSTANCE, ATTRIBUTE, session, (short) 1000);
		assertArrayEquals(data.array(), response.getResponseValue());
		session.close();
	}

	@Test
	public void sessionRefusesOpenTwiceAndCloseWhenNotOpen() throws IOException {
		startDevice("127.0.0.2", assembly(32));
		EnipSocketSession session = new EnipSocketSession("127.0.0.2");
		session.open();
		assertEquals("Socket connection already open", assertThrows(IOException.class, session::open).getMessage());
		session.close();
		assertEquals("Socket connection not open", assertThrows(IOException.class, session::close).getMessage());
	}

	// A device on 127.0.0.4:44818 that answers one connection's requests with the replies in turn,
	// then hands the connection to the test
	private static FutureTask<Socket> device(byte[]... replies) throws IOException {
		ServerSocket serverSocket = new ServerSocket(44818, 50, InetAddress.getByName("127.0.0.4"));
		FutureTask<Socket> device = new FutureTask<Socket>(() -> {
			try (ServerSocket s = serverSocket) {
				Socket socket = s.accept();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				for (byte[] reply : replies) {
					byte[] header = new byte[24];
					in.readFully(header);
					// The little-endian 16-bit value at offset 2 of the 24-byte header is the data
					// length; reading that many bytes consumes the whole request before the reply
					// goes out.
					in.readFully(new byte[ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getShort(2)]);
					socket.getOutputStream().write(reply);
				}
				// The try-with-resources closes only the listening socket; the accepted one is
				// returned open so the test can see whether the client closed it.
				return socket;
			}
		});
		// Runs on its own thread because accept blocks until the client under test connects.
		new Thread(device).start();
		return device;
	}

	// Whether the client closed the connection within two seconds
	private static boolean closedByClient(Socket socket) throws IOException {
		try (Socket s = socket) {
			s.setSoTimeout(2000);
			// Reading to end of stream means the client closed; a timeout means it left the
			// connection open.
			while (s.getInputStream().read() != -1) {
			}
			return true;
		} catch (SocketTimeoutException e) {
			return false;
		}
	}

	@Test
	public void failedRegistrationRequestOrUnregistrationReleasesTheConnection() throws Exception {
		// A successful REGISTER_SESSION reply with session handle 7 and 4 data bytes, reused by
		// each case that must get past registration.
		byte[] registered = new EnipPacket(EnipPacketCommand.REGISTER_SESSION, 7, EnipPacketStatus.SUCCESS, 0, 0,
				new byte[4]).getBytes();

		// A registration reply too short to parse
		FutureTask<Socket> device = device(new byte[4]);
		EnipSocketSession session = new EnipSocketSession("127.0.0.4");
		// A 4-byte reply fails header parsing inside open, and the connection must still be
		// closed.
		assertEquals("Data must be at least 24 bytes.", assertThrows(IllegalArgumentException.class, session::open)
				.getMessage());
		assertTrue(closedByClient(device.get()));

		// A Get Attribute Single reply with no SendRRData body
		device = device(registered, new EnipPacket(EnipPacketCommand.SEND_RR_DATA, 7, EnipPacketStatus.SUCCESS, 0,
				0, new byte[0]).getBytes());
		// An empty SendRRData body fails parsing after registration, and the by-IP call must still
		// release its connection.
		assertEquals("SendRRData packet is too short.", assertThrows(IOException.class,
				() -> EnipServiceGetAttributeSingle.sendRequest(CLASS, INSTANCE, ATTRIBUTE, "127.0.0.4")).getMessage());
		assertTrue(closedByClient(device.get()));

		// A device that dropped the connection before the unregister command
		device = device(registered);
		session.open();
		Socket dropped = device.get();
		// Linger 0 makes close send a reset instead of a normal close, so the client's unregister
		// fails.
		dropped.setSoLinger(true, 0);
		dropped.close();
		// Gives the reset time to reach the client before close writes.
		Thread.sleep(100);
		assertThrows(IOException.class, session::close);
		// After the failed close, the same session object opens and closes again against a new
		// device on that address.
		startDevice("127.0.0.4", assembly(32));
		session.open();
		session.close();
	}
}
