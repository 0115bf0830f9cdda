package net.quaritor.mobicontrol.util;

import com.google.common.base.Optional;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * String helpers shared by the agent.
 */
public final class StringUtils {
    private static final char DOUBLE_QUOTE = '"';
    private static final char SINGLE_QUOTE = '\'';

    private StringUtils() {
    }

    public static String byteArrayToHex(final byte[] data) {
        final StringBuilder builder = new StringBuilder(data.length * 2);
        for (final byte value : data) {
            builder.append(String.format(Locale.ENGLISH, "%02X", value & 0xFF));
        }
        return builder.toString();
    }

    /**
     * The SHA-1 digest of the text's UTF-8 bytes, in hex digits.
     */
    public static String getSha1(final String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return byteArrayToHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
    }

    /**
     * Absent when the text is null, of odd length or holds a character that is not a hex digit.
     */
    public static Optional<byte[]> hexToByteArray(final String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return Optional.absent();
        }
        final byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            final int high = Character.digit(hex.charAt(2 * i), 16);
            final int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return Optional.absent();
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return Optional.of(data);
    }

    public static String convertToQuotedString(final String text) {
        return DOUBLE_QUOTE + text + DOUBLE_QUOTE;
    }

    public static String fixNull(final String text) {
        return text == null ? "" : text;
    }

    public static boolean isBlank(final String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNotBlank(final String text) {
        return !isBlank(text);
    }

    /**
     * Joins the items, each followed by the separator, the last one too.
     */
    public static String joinAppendLast(final Collection<?> items, final String separator) {
        final StringBuilder builder = new StringBuilder();
        for (final Object item : items) {
            builder.append(item).append(separator);
        }
        return builder.toString();
    }

    public static String removeQuotes(final String text) {
        return removeEnclosing(text, DOUBLE_QUOTE);
    }

    public static String removeSingleQuotes(final String text) {
        return removeEnclosing(text, SINGLE_QUOTE);
    }

    private static String removeEnclosing(final String text, final char quote) {
        if (text == null) {
            return null;
        }
        final String trimmed = text.trim();
        if (trimmed.length() >= 2 && trimmed.charAt(0) == quote && trimmed.charAt(trimmed.length() - 1) == quote) {
            return trimmed.substring(1, trimmed.length() - 1);
        }
        return trimmed;
    }

    /**
     * Splits on the delimiter and keeps the trimmed tokens that are not empty; null gives an empty list.
     */
    public static List<String> split(final String text, final String delimiter) {
        final List<String> tokens = new ArrayList<>();
        if (text == null) {
            return tokens;
        }
        for (final String token : text.split(java.util.regex.Pattern.quote(delimiter))) {
            final String trimmed = token.trim();
            if (trimmed.length() > 0) {
                tokens.add(trimmed);
            }
        }
        return tokens;
    }

    /**
     * Like {@link #split(String, String)}, for callers that store the tokens one by one.
     */
    public static List<String> splitForValidTokens(final String text, final String delimiter) {
        return split(text, delimiter);
    }
}
