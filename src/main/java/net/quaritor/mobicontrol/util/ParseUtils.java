package net.quaritor.mobicontrol.util;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Date;

/**
 * Parses text into values; text that doesn't parse gives an absent value.
 */
public final class ParseUtils {

    private ParseUtils() {
    }

    public static Optional<Integer> parseInteger(final String value) {
        try {
            return value == null ? Optional.<Integer>absent() : Optional.of(Integer.parseInt(value.trim()));
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }

    public static Optional<Long> parseLong(final String value) {
        try {
            return value == null ? Optional.<Long>absent() : Optional.of(Long.parseLong(value.trim()));
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }

    public static Optional<Float> parseFloat(final String value) {
        try {
            return value == null ? Optional.<Float>absent() : Optional.of(Float.parseFloat(value.trim()));
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }

    public static Optional<Double> parseDouble(final String value) {
        try {
            return value == null ? Optional.<Double>absent() : Optional.of(Double.parseDouble(value.trim()));
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }

    /**
     * Reads a date stored as milliseconds since the epoch.
     */
    public static Optional<Date> parseDate(final String value) {
        final Optional<Long> time = parseLong(value);
        return time.isPresent() ? Optional.of(new Date(time.get())) : Optional.<Date>absent();
    }

    public static <T> Optional<T> parseJson(final Class<T> clazz, final String value) {
        if (value == null) {
            return Optional.absent();
        }
        try {
            return Optional.fromNullable(new Gson().fromJson(value, clazz));
        } catch (final JsonParseException e) {
            return Optional.absent();
        }
    }
}
