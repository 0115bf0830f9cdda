package net.quaritor.mobicontrol.util;

/**
 * Byte array helpers.
 */
public final class ArrayUtils {
    private static final int BYTE_MASK = 0xFF;

    private ArrayUtils() {
    }

    /**
     * Hex text of the bytes, two digits each; null gives an empty string.
     */
    public static String bytes2String(final byte[] data) {
        return data == null ? "" : StringUtils.byteArrayToHex(data);
    }

    public static byte[] copyByteArray(final byte[] data) {
        return data == null ? null : data.clone();
    }

    /**
     * Reads an unsigned 32-bit value at pos.
     */
    public static long getU32(final byte[] buf, final int pos, final boolean bigEndian) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            final int index = bigEndian ? pos + i : pos + 3 - i;
            value = (value << 8) | (buf[index] & BYTE_MASK);
        }
        return value;
    }
}
