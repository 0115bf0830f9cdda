package net.quaritor.mobicontrol.util;

/**
 * Conversions between numbers and their parts.
 */
public final class NumberUtils {
    private static final int BITS_IN_INT = 32;
    private static final long LOW_INT_MASK = 0xFFFFFFFFL;

    private NumberUtils() {
    }

    /**
     * Text that is not a whole number gives 0.
     */
    public static int convertToInt(final String value) {
        return ParseUtils.parseInteger(value).or(0);
    }

    public static long convertToLong(final int high, final int low) {
        return ((long) high << BITS_IN_INT) | (low & LOW_INT_MASK);
    }

    public static int getLowIntegerFromLong(final long value) {
        return (int) (value & LOW_INT_MASK);
    }

    public static int getHighIntegerFromLong(final long value) {
        return (int) (value >>> BITS_IN_INT);
    }
}
