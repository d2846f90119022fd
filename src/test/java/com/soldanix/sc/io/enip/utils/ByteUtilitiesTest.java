/*
 * Checks ByteUtilities' conversions between int, short and long and their big- and little-endian
 * byte arrays, using values with the top bit set so sign handling shows. It also checks the length
 * refusals, byte reversal, merging at an index and hex formatting.
 */
package com.soldanix.sc.io.enip.utils;

import static com.soldanix.sc.io.enip.EnipTestSupport.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * Byte conversions at their sign and length edges.
 */
public class ByteUtilitiesTest {

	@Test
	public void conversionsKeepSignAndOrderAndRefuseWrongLengths() {
		// MIN_VALUE + 1 is 0x80000001, so big-endian gives 80 00 00 01 and little-endian the same
		// bytes reversed.
		assertArrayEquals(bytes(0x80, 0, 0, 1), ByteUtilities.convertIntToBytesBigEndian(Integer.MIN_VALUE + 1));
		assertArrayEquals(bytes(1, 0, 0, 0x80), ByteUtilities.convertIntToBytesLittleEndian(Integer.MIN_VALUE + 1));
		assertEquals(-2, ByteUtilities.convertBytesToIntBigEndian(bytes(0xFF, 0xFF, 0xFF, 0xFE)));
		// A low byte of 0x80 reads as 128, not -128, so bytes are combined unsigned.
		assertEquals(0x80, ByteUtilities.convertBytesToIntLittleEndian(bytes(0x80, 0, 0, 0)));
		assertArrayEquals(bytes(0xFF, 0xFE), ByteUtilities.convertShortToBytesBigEndian((short) -2));
		assertArrayEquals(bytes(0xFE, 0xFF), ByteUtilities.convertShortToBytesLittleEndian((short) -2));
		assertEquals(Short.MIN_VALUE, ByteUtilities.convertBytesToShortBigEndian(bytes(0x80, 0)));
		assertEquals(0x80, ByteUtilities.convertBytesToShortLittleEndian(bytes(0x80, 0)));
		assertArrayEquals(bytes(0x80, 0, 0, 0, 0, 0, 0, 1), ByteUtilities.convertLongToBytesBigEndian(Long.MIN_VALUE + 1));
		assertArrayEquals(bytes(1, 0, 0, 0, 0, 0, 0, 0x80),
				ByteUtilities.convertLongToBytesLittleEndian(Long.MIN_VALUE + 1));
		// 0x80 in the fifth byte gives 0x80000000, which stays positive (2147483648) in a long.
		assertEquals(0x80000000L, ByteUtilities.convertBytesToLongBigEndian(bytes(0, 0, 0, 0, 0x80, 0, 0, 0)));
		assertEquals(-1L, ByteUtilities.convertBytesToLongLittleEndian(bytes(0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF)));

		assertEquals("Cannot convert byte array to int. Array length is 3. Expected: 4",
				assertThrows(IllegalArgumentException.class,
						() -> ByteUtilities.convertBytesToIntLittleEndian(new byte[3])).getMessage());
		assertThrows(IllegalArgumentException.class, () -> ByteUtilities.convertBytesToShortBigEndian(new byte[3]));
		assertThrows(IllegalArgumentException.class, () -> ByteUtilities.convertBytesToLongLittleEndian(new byte[4]));

		assertArrayEquals(bytes(3, 2, 1), ByteUtilities.reverseBytes(bytes(1, 2, 3)));
		// The second array is inserted at the index: at 1 it splits 1 | 2 3, and at 2 it appends
		// to a 2-byte array; a negative index is refused.
		assertArrayEquals(bytes(1, 8, 9, 2, 3), ByteUtilities.mergeBytes(bytes(1, 2, 3), bytes(8, 9), 1));
		assertArrayEquals(bytes(1, 2, 8), ByteUtilities.mergeBytes(bytes(1, 2), bytes(8), 2));
		assertThrows(IllegalArgumentException.class, () -> ByteUtilities.mergeBytes(bytes(1), bytes(2), -1));
		// Formats 2 bytes from offset 1 as upper-case hex, each followed by a space.
		assertEquals("0A FF ", ByteUtilities.getHexFromBytes(bytes(9, 0x0A, 0xFF), 1, 2));
	}
}
