/*
 * Defers String.format until toString, so a message is only formatted if a handler renders it.
 */
package net.quaritor.mobicontrol.logging;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Lazy formatting.
 */
class LazyFormat {
    private final String format;

    private final Object[] args;

    LazyFormat(@NotNull final String format, @NotNull final Object... args) {
        this.format = format;
        this.args = args;
    }

    @Override
    public String toString() {
        final String result;

        try {
            result = String.format(Locale.ENGLISH, format, args);
        } catch (IllegalFormatException e) {
            // A bad pattern yields a marker line instead of an exception: pattern '%d' with
            // argument "x" gives [ILLEGAL FORMAT] - format: '%d', args: '[x]'.
            return String.format(Locale.ENGLISH, "[ILLEGAL FORMAT] - format: '%s', args: '%s'", format, Arrays.toString(args));
        }

        return result;
    }
}
