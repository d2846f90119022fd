package com.soldanix.sc.io.enip.utils;

/**
 * Provides utility functions for working with bytes and byte arrays.
 */
public class ByteUtilities {

    /**
     * Generates and returns a byte array with equivalent data as the provided <code>byte[]</code>,
     * in reverse order.
     *
     * @param originalBytes The original byte array to reverse and return.
     * @return Reversed byte array
     */
    public static byte[] reverseBytes(byte[] originalBytes) {
        // The result is a new array and the input is left untouched. For example, {1, 2, 3}
        // returns {3, 2, 1}, and an empty input gives an empty array.
        byte[] reversedBytes = new byte[originalBytes.length];

        for (int i = 0; i < originalBytes.length; i++) {
            reversedBytes[i] = originalBytes[(originalBytes.length - 1 - i)];
        }

        return reversedBytes;
    }

    /**
     * Generates and returns a byte array with the data of <code>originalBytes</code> with
     * <code>addBytes</code> inserted at the specified <code>addBytesIndex</code>.
     *
     * @param originalBytes  the <code>byte[]</code> to which bytes of <code>addBytes</code> will be
     *                       added
     * @param addBytes       the <code>byte[]</code> to add
     * @param addBytesIndex  the index in which bytes of <code>addBytes</code> will be added to
     *                       <code>originalBytes</code>
     * @return a <code>byte[]</code> with the data of <code>originalBytes</code> with
     * <code>addBytes</code> inserted at the specified <code>addBytesIndex</code>
     */
    public static byte[] mergeBytes(byte[] originalBytes, byte[] addBytes, int addBytesIndex) {
        // Only a negative index is rejected here. An index equal to originalBytes.length appends
        // addBytes at the end. A larger index makes the arraycopy below throw
        // IndexOutOfBoundsException.
        if (addBytesIndex < 0) {
            throw new IllegalArgumentException("addBytesIndex cannot be negative.");
        }

        int mergedBytesIndex;
        byte[] mergedBytes = new byte[originalBytes.length + addBytes.length];

        // Original bytes before addBytesIndex keep their position, and the rest are shifted right
        // by addBytes.length, which leaves a gap for the copy. Example: {A, B, C} with {X, Y} at
        // index 1 gives {A, X, Y, B, C}.
        for (int i = 0; i < originalBytes.length; i++) {
            if (i < addBytesIndex) {
                mergedBytesIndex = i;
            } else {
                mergedBytesIndex = i + addBytes.length;
            }

            mergedBytes[mergedBytesIndex] = originalBytes[i];
        }

        System.arraycopy(addBytes, 0, mergedBytes, addBytesIndex, addBytes.length);

        return mergedBytes;
    }

    /**
     * Converts and returns the 4 bytes of data in the provided <code>int</code> value to a
     * <code>byte[]</code>. The <code>int</code> will have the most significant byte first in the
     * resulting array. Max value: 2147483647, min value -2147483648.
     *
     * @param value The <code>int</code> value to convert to an array of bytes.
     * @return <code>int</code> value as an array of bytes.
     */
    public static byte[] convertIntToBytesBigEndian(int value) {
        byte[] returnBytes = new byte[4];

        // The & 0xFF keeps only the low eight bits after the arithmetic shift, so negative values
        // split cleanly. 0x12345678 gives {0x12, 0x34, 0x56, 0x78}, and -1 gives four 0xFF bytes.
        returnBytes[0] = (byte) ((value >> 24) & 0xFF); // Most significant byte
        returnBytes[1] = (byte) ((value >> 16) & 0xFF); // Byte 2 of 4
        returnBytes[2] = (byte) ((value >> 8) & 0xFF);  // Byte 3 of 4
        returnBytes[3] = (byte) (value & 0xFF);         // Least significant byte

        return returnBytes;
    }

    /**
     * Converts and returns the 4 bytes of data in the provided <code>int</code> value to a
     * <code>byte[]</code>. The <code>int</code> will have the least significant byte first in the
     * resulting array. Max value: 2147483647, min value -2147483648.
     *
     * @param value The <code>int</code> value to convert to an array of bytes.
     * @return <code>int</code> value as an array of bytes.
     */
    public static byte[] convertIntToBytesLittleEndian(int value) {
        byte[] returnBytes = new byte[4];

        // Same bytes as the big-endian version in reverse order: 0x12345678 gives {0x78, 0x56,
        // 0x34, 0x12}.
        returnBytes[0] = (byte) (value & 0xFF);         // Least significant byte
        returnBytes[1] = (byte) ((value >> 8) & 0xFF);  // Byte 2 of 4
        returnBytes[2] = (byte) ((value >> 16) & 0xFF); // Byte 3 of 4
        returnBytes[3] = (byte) ((value >> 24) & 0xFF); // Most significant byte

        return returnBytes;
    }

    /**
     * Converts the provided byte[] of data (with the most significant byte first) to an
     * <code>int</code> value, and returns it. This method expects a <code>byte[]</code> of data
     * with the length of 4 bytes, and will cause an <code>IllegalArgumentException</code> when a
     * length other than 4 is provided.
     *
     * @param value The <code>byte[]</code> to convert to an <code>int</code> value.
     * @return <code>int</code> value of the provided <code>byte[]</code> data.
     */
    public static int convertBytesToIntBigEndian(byte[] value) {
        final int expectedLength = 4;

        if (value.length != expectedLength) {
            throw new IllegalArgumentException(
                "Cannot convert byte array to int. Array length is " + value.length
                    + ". Expected: " + expectedLength);
        } else {
            // Each byte is masked with 0xFF before shifting because Java bytes are signed. Without
            // the mask, a byte such as 0x80 would sign-extend to 0xFFFFFF80 and overwrite the
            // higher bytes. Example: {0x00, 0x00, 0x01, 0x00} gives 256.
            return ((value[0] & 0xFF)
                << 24) | ((value[1] & 0xFF)
                << 16) | ((value[2] & 0xFF)
                << 8) | (value[3] & 0xFF);
        }
    }

    /**
     * Converts the provided byte[] of data (with the least significant byte first) to an
     * <code>int</code> value, and returns it. This method expects a <code>byte[]</code> of data
     * with the length of 4 bytes, and will cause an <code>IllegalArgumentException</code> when a
     * length other than 4 is provided.
     *
     * @param value The <code>byte[]</code> to convert to an <code>int</code> value.
     * @return <code>int</code> value of the provided <code>byte[]</code> data.
     */
    public static int convertBytesToIntLittleEndian(byte[] value) {
        final int expectedLength = 4;

        if (value.length != expectedLength) {
            throw new IllegalArgumentException(
                "Cannot convert byte array to int. Array length is " + value.length
                    + ". Expected: " + expectedLength);
        } else {
            // Index 3 holds the most significant byte here, so {0x00, 0x01, 0x00, 0x00} gives 256.
            return ((value[3] & 0xFF)
                << 24) | ((value[2] & 0xFF)
                << 16) | ((value[1] & 0xFF)
                << 8) | (value[0] & 0xFF);
        }
    }

    /**
     * Converts and returns the 2 bytes of data in the provided <code>short</code> value to a
     * <code>byte[]</code>. The <code>short</code> will have the most significant byte first in the
     * resulting array. Max value: 32767, min value -32768.
     *
     * @param value The <code>short</code> value to convert to an array of bytes.
     * @return <code>short</code> value as an array of bytes.
     */
    public static byte[] convertShortToBytesBigEndian(short value) {
        byte[] returnBytes = new byte[2];

        // The short is widened to int with sign extension before the shift, and the mask drops the
        // extra bits. For example, (short) -2 gives {0xFF, 0xFE}.
        returnBytes[0] = (byte) ((value >> 8) & 0xFF); // Most significant byte
        returnBytes[1] = (byte) (value & 0xFF);        // Least significant byte

        return returnBytes;
    }

    /**
     * Converts and returns the 2 bytes of data in the provided <code>short</code> value to a
     * <code>byte[]</code>. The <code>short</code> will have the least significant byte first in the
     * resulting array. Max value: 32767, min value -32768.
     *
     * @param value The <code>short</code> value to convert to an array of bytes.
     * @return <code>short</code> value as an array of bytes.
     */
    public static byte[] convertShortToBytesLittleEndian(short value) {
        byte[] returnBytes = new byte[2];

        returnBytes[0] = (byte) (value & 0xFF);        // Least significant byte
        returnBytes[1] = (byte) ((value >> 8) & 0xFF); // Most significant byte

        return returnBytes;
    }

    /**
     * Converts the provided byte[] of data (with the most significant byte first) to an
     * <code>short</code> value, and returns it. This method expects a <code>byte[]</code> of data
     * with the length of 2 bytes, and will cause an <code>IllegalArgumentException</code> when a
     * length other than 2 is provided.
     *
     * @param value The <code>byte[]</code> to convert to an <code>short</code> value.
     * @return <code>short</code> value of the provided <code>byte[]</code> data.
     */
    public static short convertBytesToShortBigEndian(byte[] value) {
        final int expectedLength = 2;

        if (value.length != expectedLength) {
            throw new IllegalArgumentException(
                "Cannot convert byte array to short. Array length is " + value.length
                    + ". Expected: " + expectedLength);
        } else {
            // The cast cuts the combined int to 16 bits. For example, {0xFF, 0xFE} gives -2 and
            // {0x01, 0x00} gives 256.
            return (short) (((value[0] & 0xFF)
                << 8) | (value[1] & 0xFF));
        }
    }

    /**
     * Converts the provided byte[] of data (with the least significant byte first) to an
     * <code>short</code> value, and returns it. This method expects a <code>byte[]</code> of data
     * with the length of 2 bytes, and will cause an <code>IllegalArgumentException</code> when a
     * length other than 2 is provided.
     *
     * @param value The <code>byte[]</code> to convert to an <code>short</code> value.
     * @return <code>short</code> value of the provided <code>byte[]</code> data.
     */
    public static short convertBytesToShortLittleEndian(byte[] value) {
        final int expectedLength = 2;

        if (value.length != expectedLength) {
            throw new IllegalArgumentException(
                "Cannot convert byte array to short. Array length is " + value.length
                    + ". Expected: " + expectedLength);
        } else {
            // Index 1 holds the high byte, so {0x00, 0x01} gives 256 and {0xFE, 0xFF} gives -2.
            return (short) (((value[1] & 0xFF)
                << 8) | (value[0] & 0xFF));
        }
    }

    /**
     * Converts and returns the 8 bytes of data in the provided <code>long</code> value to a
     * <code>byte[]</code>. The <code>long</code> will have the most significant byte first in the
     * resulting array. Max value: 9223372036854775807, min value -9223372036854775808.
     *
     * @param value The <code>long</code> value to convert to an array of bytes.
     * @return <code>long</code> value as an array of bytes.
     */
    public static byte[] convertLongToBytesBigEndian(long value) {
        byte[] returnBytes = new byte[8];

        returnBytes[0] = (byte) ((value >> 56) & 0xFF); // Most significant byte
        returnBytes[1] = (byte) ((value >> 48) & 0xFF); // Byte 2 of 8
        returnBytes[2] = (byte) ((value >> 40) & 0xFF); // Byte 3 of 8
        returnBytes[3] = (byte) ((value >> 32) & 0xFF); // Byte 4 of 8
        returnBytes[4] = (byte) ((value >> 24) & 0xFF); // Byte 5 of 8
        returnBytes[5] = (byte) ((value >> 16) & 0xFF); // Byte 6 of 8
        returnBytes[6] = (byte) ((value >> 8) & 0xFF);  // Byte 7 of 8
        returnBytes[7] = (byte) (value & 0xFF);         // Least significant byte

        return returnBytes;
    }

    /**
     * Converts and returns the 8 bytes of data in the provided <code>long</code> value to a
     * <code>byte[]</code>. The <code>long</code> will have the least significant byte first in the
     * resulting array. Max value: 9223372036854775807, min value -9223372036854775808.
     *
     * @param value The <code>long</code> value to convert to an array of bytes.
     * @return <code>long</code> value as an array of bytes.
     */
    public static byte[] convertLongToBytesLittleEndian(long value) {
        byte[] returnBytes = new byte[8];

        returnBytes[0] = (byte) (value & 0xFF);         // Least significant byte
        returnBytes[1] = (byte) ((value >> 8) & 0xFF);  // Byte 2 of 8
        returnBytes[2] = (byte) ((value >> 16) & 0xFF); // Byte 3 of 8
        returnBytes[3] = (byte) ((value >> 24) & 0xFF); // Byte 4 of 8
        returnBytes[4] = (byte) ((value >> 32) & 0xFF); // Byte 5 of 8
        returnBytes[5] = (byte) ((value >> 40) & 0xFF); // Byte 6 of 8
        returnBytes[6] = (byte) ((value >> 48) & 0xFF); // Byte 7 of 8
        returnBytes[7] = (byte) ((value >> 56) & 0xFF); // Most significant byte

        return returnBytes;
    }

    /**
     * Converts the provided byte[] of data (with the most significant byte first) to an
     * <code>long</code> value, and returns it. This method expects a <code>byte[]</code> of data
     * with the length of 8 bytes, and will cause an <code>IllegalArgumentException</code> when a
     * length other than 8 is provided.
     *
     * @param value The <code>byte[]</code> to convert to an <code>long</code> value.
     * @return <code>long</code> value of the provided <code>byte[]</code> data.
     */
    public static long convertBytesToLongBigEndian(byte[] value) {
        final int expectedLength = 8;

        if (value.length != expectedLength) {
            throw new IllegalArgumentException(
                "Cannot convert byte array to long. Array length is " + value.length
                    + ". Expected: " + expectedLength);
        } else {
            // Every byte is widened to long before shifting. An int shift uses only the low five
            // bits of the distance, so << 56 on an int would act as << 24 and put the byte in the
            // wrong position.
            return (((long) (value[0] & 0xFF)
                << 56) | ((long) (value[1] & 0xFF)
                << 48) | ((long) (value[2] & 0xFF)
                << 40) | ((long) (value[3] & 0xFF)
                << 32) | ((long) (value[4] & 0xFF)
                << 24) | ((long) (value[5] & 0xFF)
                << 16) | ((long) (value[6] & 0xFF)
                << 8) | (long) (value[7] & 0xFF));
        }
    }

    /**
     * Converts the provided byte[] of data (with the least significant byte first) to an
     * <code>long</code> value, and returns it. This method expects a <code>byte[]</code> of data
     * with the length of 8 bytes, and will cause an <code>IllegalArgumentException</code> when a
     * length other than 8 is provided.
     *
     * @param value The <code>byte[]</code> to convert to an <code>long</code> value.
     * @return <code>long</code> value of the provided <code>byte[]</code> data.
     */
    public static long convertBytesToLongLittleEndian(byte[] value) {
        final int expectedLength = 8;

        if (value.length != expectedLength) {
            throw new IllegalArgumentException(
                "Cannot convert byte array to long. Array length is " + value.length
                    + ". Expected: " + expectedLength);
        } else {
            // Index 7 holds the most significant byte. The same widening to long as in the
            // big-endian version is needed for shifts of 32 and more.
            return (((long) (value[7] & 0xFF)
                << 56) | ((long) (value[6] & 0xFF)
                << 48) | ((long) (value[5] & 0xFF)
                << 40) | ((long) (value[4] & 0xFF)
                << 32) | ((long) (value[3] & 0xFF)
                << 24) | ((long) (value[2] & 0xFF)
                << 16) | ((long) (value[1] & 0xFF)
                << 8) | (long) (value[0] & 0xFF));
        }
    }

    /**
     * Convert a range of a byte array to a hex string in the format DE AD BE EF.. etc.
     *
     * @param bytes the array to convert data from.
     * @param off   the zero-indexed offset of the first byte.
     * @param len   the amount of bytes to convert.
     * @return the converted hex string.
     */
    public static String getHexFromBytes(byte[] bytes, int off, int len) {
        // Each byte becomes two upper-case hex digits followed by a space, including after the
        // last one: {0x0A, 0xFF} gives "0A FF ". The range from off to off + len - 1 must lie
        // inside the array, and a len of 0 gives an empty string.
        StringBuffer sb = new StringBuffer(len);
        for (int x = off; x < off + len; x++) {
            // Masking with 0xFF turns negative bytes into 0 to 255 before formatting, and
            // single-digit results get a leading zero.
            String temp = Integer.toHexString(bytes[x] & 0xFF);
            if (temp.length() == 1)
                temp = "0" + temp;
            sb.append(temp.toUpperCase()).append(" ");
        }
        return sb.toString();
    }
}
