/*
 * Guava's Bytes.concat always builds a new array: empty with no arguments, a copy with one.
 */
package net.quaritor.mobicontrol.util;

import com.google.common.primitives.Bytes;

public final class ByteUtils {

    private ByteUtils() {
    }

    public static byte[] emptyArrayBytes() {
        return Bytes.concat();
    }

    public static byte[] copy(byte data[]) {
        return Bytes.concat(data);
    }

}
