package net.quaritor.mobicontrol.util;

/**
 * Debugging helpers.
 */
public final class DebugUtils {

    private DebugUtils() {
    }

    public static String stackTraceToString(final StackTraceElement[] stackTrace) {
        final StringBuilder builder = new StringBuilder();
        for (final StackTraceElement element : stackTrace) {
            builder.append("\tat ").append(element).append('\n');
        }
        return builder.toString();
    }
}
