/*
 * Checks the byte layouts of the EtherNet/IP encapsulation header, the SendRRData body and its CIP
 * items against hand-written arrays, and checks that parsing those bytes gives back the same
 * fields. Multi-byte values are little-endian throughout. Each malformed case is pinned to the
 * exact message its parser throws.
 */
package com.soldanix.sc.io.enip.packets;

import static com.soldanix.sc.io.enip.EnipTestSupport.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.soldanix.sc.io.enip.packets.cip.EnipPacketSendRRData;
import com.soldanix.sc.io.enip.packets.cip.EnipPacketSendRRDataItemEntry;
import com.soldanix.sc.io.enip.packets.cip.EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest;
import com.soldanix.sc.io.enip.packets.cip.EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse;
import com.soldanix.sc.io.enip.packets.cip.EnipPacketSendRRDataItemEntryNullAddress;

import java.io.IOException;

import org.junit.Test;

/**
 * The encapsulation, SendRRData and CIP items as the wire format lays them out.
 */
public class EnipPacketTest {

	@Test
	public void encapsulationHeaderEncodesAndParses() throws IOException {
		// The header is laid out as: command 0x6F in 2 bytes, data length 2, session handle,
		// status 1, an 8-byte sender context, 4 zero option bytes, then the data; 24 + 2 = 26
		// bytes.
		byte[] encoded = new EnipPacket(EnipPacketCommand.SEND_RR_DATA, 0x01020304, EnipPacketStatus.INVALID_COMMAND,
				0x1122334455667788L, 0, bytes(9, 8)).getBytes();
		assertArrayEquals(bytes(0x6F, 0, 2, 0, 4, 3, 2, 1, 1, 0, 0, 0, 0x88, 0x77, 0x66, 0x55, 0x44, 0x33, 0x22,
				0x11, 0, 0, 0, 0, 9, 8), encoded);

		EnipPacket parsed = new EnipPacket(encoded);
		assertEquals(0x01020304, parsed.getSessionHandle());
		assertEquals(0x1122334455667788L, parsed.getSenderContext());
		assertArrayEquals(bytes(9, 8), parsed.getCommandSpecificData());
		// Re-encoding the parsed packet gives the same bytes, so the round trip loses no field.
		assertArrayEquals(encoded, parsed.getBytes());

		assertEquals("Data cannot be null.",
				assertThrows(IllegalArgumentException.class, () -> new EnipPacket(null)).getMessage());
		// 23 bytes is one short of the fixed 24-byte header.
		assertEquals("Data must be at least 24 bytes.",
				assertThrows(IllegalArgumentException.class, () -> new EnipPacket(new byte[23])).getMessage());
	}

	private static void assertSendRRDataRefused(String message, byte[] data) {
		assertEquals(message, assertThrows(IOException.class, () -> new EnipPacketSendRRData(data)).getMessage());
	}

	@Test
	public void sendRRDataParsesItemsAndRefusesMalformedOnes() throws IOException {
		// The item count 2 sits at offset 6, and each item starts with a 2-byte type ID and a
		// 2-byte length: a type 0 item of length 0, then a type 0xB2 item of length 5 whose last
		// byte is the value 7.
		EnipPacketSendRRDataItemEntry[] items = new EnipPacketSendRRData(bytes(0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0,
				0xB2, 0, 5, 0, 0x8E, 0, 0, 0, 7)).getItems();
		assertEquals(2, items.length);
		assertTrue(items[0] instanceof EnipPacketSendRRDataItemEntryNullAddress);
		EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse response =
				(EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse) items[1];
		assertEquals((byte) 0x8E, response.getService());
		assertArrayEquals(bytes(7), response.getResponseValue());

		assertSendRRDataRefused("SendRRData packet is too short.", new byte[7]);
		assertSendRRDataRefused("Invalid item count: 3", bytes(0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		// The first item claims 4 bytes and takes them, which leaves nothing for the second item's
		// 4-byte header.
		assertSendRRDataRefused("Item data is too short for item header.",
				bytes(0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 4, 0, 1, 2, 3, 4));
		// The type ID is read little-endian: 0xA1 = 161, which is not a known item type.
		assertSendRRDataRefused("Unknown item type ID: 161", bytes(0, 0, 0, 0, 0, 0, 1, 0, 0xA1, 0, 0, 0));
		// The 0xB2 item is refused as too short even though its declared 4 bytes are present.
		assertSendRRDataRefused("Unconnected data item is too short.",
				bytes(0, 0, 0, 0, 0, 0, 1, 0, 0xB2, 0, 4, 0, 0x8E, 0, 0, 1));
		// A length of 10 with no bytes after the item header is refused by its length.
		assertSendRRDataRefused("Invalid item length: 10", bytes(0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 10, 0));
	}

	@Test
	public void routeRequestWritesItsPathWithAndWithoutAttribute() throws IOException {
		// The request item is laid out as: type 0xB2, length, service, path size in 16-bit words,
		// then the class (0x20), instance (0x24) and, when given, attribute (0x30) segments. Three
		// segments give size 3 and length 8; two give size 2 and length 6.
		assertArrayEquals(bytes(0xB2, 0, 8, 0, 0x0E, 3, 0x20, 4, 0x24, 100, 0x30, 3),
				new EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest((byte) 0x0E, (byte) 4, (byte) 100,
						(byte) 3).getBytes());
		assertArrayEquals(bytes(0xB2, 0, 6, 0, 0x0E, 2, 0x20, 4, 0x24, 100),
				new EnipPacketSendRRDataItemEntryEncapCipMessageRouteRequest((byte) 0x0E, (byte) 4, (byte) 100)
						.getBytes());
	}

	@Test
	public void routeResponseBuiltFromFieldsParsesBack() throws IOException {
		EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse built =
				new EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse((byte) 0x8E, (byte) 1,
						new short[] { 0x1234 }, bytes(5, 6, 7));
		// The built bytes begin with the item header, so parseItemsFromBytes with count 1 reads
		// the item straight back.
		EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse parsed =
				(EnipPacketSendRRDataItemEntryEncapCipMessageRouteResponse) EnipPacketSendRRDataItemEntry
						.parseItemsFromBytes(built.getBytes(), 1)[0];
		assertEquals((byte) 0x8E, parsed.getService());
		// The built response carries no request path, so its size parses as 0.
		assertEquals(0, parsed.getRequestPathSize());
		assertEquals(1, parsed.getStatus());
		assertArrayEquals(new short[] { 0x1234 }, parsed.getAdditionalStatus());
		assertArrayEquals(bytes(5, 6, 7), parsed.getResponseValue());
	}
}
