package com.soldanix.sc.io.enip.packets.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.soldanix.sc.io.enip.EnipTestSupport;
import com.soldanix.sc.io.enip.packets.cip.EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse;
import com.soldanix.sc.io.enip.packets.device.EnipPacketDeviceProlineAssembly100Response;
import com.soldanix.sc.io.enip.utils.EnipSocketSession;

import java.io.IOException;
import java.nio.ByteBuffer;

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
		ByteBuffer data = assembly(32).putFloat(8, 1.5f);
		startDevice("127.0.0.2", data);

		EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse response =
				EnipServiceGetAttributeSingle.sendRequest(CLASS, INSTANCE, ATTRIBUTE, "127.0.0.2");
		assertEquals(EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse.SERVICE_GET_ATTRIBUTE_SINGLE,
				response.getService());
		assertEquals(0, response.getStatus());
		assertArrayEquals(data.array(), response.getResponseValue());

		EnipPacketDeviceProlineAssembly100Response device = (EnipPacketDeviceProlineAssembly100Response)
				EnipServiceGetAttributeSingle.sendRequest(CLASS, INSTANCE, ATTRIBUTE, "127.0.0.2", (short) 1000,
						EnipPacketDeviceProlineAssembly100Response.class);
		assertEquals(1.5f, device.getVolumeFlow(), 0);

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
}
