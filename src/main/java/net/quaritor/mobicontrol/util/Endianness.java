package net.quaritor.mobicontrol.util;

/**
 * Byte order conversions.
 */
public final class Endianness {

    private Endianness() {
    }

    /**
     * Swaps the bytes of a big-endian value into little-endian order, and back.
     */
    public static int toLittleEndian(final int value) {
        return Integer.reverseBytes(value);
    }
}
