package net.quaritor.mobicontrol.util.func.collections;

import java.util.Arrays;

/**
 * Joins items with a delimiter.
 */
public final class Joiner {
    private final String delimiter;
    private final boolean noDuplicateDelimiters;

    private Joiner(final String delimiter, final boolean noDuplicateDelimiters) {
        this.delimiter = delimiter;
        this.noDuplicateDelimiters = noDuplicateDelimiters;
    }

    public static Joiner on(final String delimiter) {
        return new Joiner(delimiter, false);
    }

    /**
     * Parts that already end or begin with the delimiter are joined without adding another.
     */
    public Joiner noDuplicateDelimiters() {
        return new Joiner(delimiter, true);
    }

    public String join(final Object... parts) {
        return join(Arrays.asList(parts));
    }

    public String join(final Iterable<?> parts) {
        final StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (final Object part : parts) {
            String text = String.valueOf(part);
            if (!first) {
                final boolean endsWith = builder.toString().endsWith(delimiter);
                final boolean startsWith = text.startsWith(delimiter);
                if (!noDuplicateDelimiters) {
                    builder.append(delimiter);
                } else if (endsWith && startsWith) {
                    text = text.substring(delimiter.length());
                } else if (!endsWith && !startsWith) {
                    builder.append(delimiter);
                }
            }
            builder.append(text);
            first = false;
        }
        return builder.toString();
    }
}
