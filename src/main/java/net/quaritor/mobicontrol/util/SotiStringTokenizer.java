package net.quaritor.mobicontrol.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text on delimiter characters that stand outside double quotes and backticks, so a quoted
 * value may hold a delimiter.
 */
public class SotiStringTokenizer {
    private static final char QUOTE = '"';
    private static final char ESCAPE = '`';

    private final String source;
    private final String delimiters;

    public SotiStringTokenizer(final String source, final String delimiters) {
        this.source = source == null ? "" : source;
        this.delimiters = delimiters;
    }

    /**
     * @param keepEmpty whether empty tokens, such as the one after a trailing delimiter, are kept.
     */
    public String[] tokenize(final boolean keepEmpty) {
        final List<String> tokens = new ArrayList<>();
        final StringBuilder token = new StringBuilder();
        char openMark = 0;
        for (int i = 0; i < source.length(); i++) {
            final char c = source.charAt(i);
            if (openMark != 0) {
                if (c == openMark) {
                    openMark = 0;
                }
            } else if (c == QUOTE || c == ESCAPE) {
                openMark = c;
            } else if (delimiters.indexOf(c) >= 0) {
                addToken(tokens, token, keepEmpty);
                continue;
            }
            token.append(c);
        }
        addToken(tokens, token, keepEmpty);
        return tokens.toArray(new String[tokens.size()]);
    }

    private static void addToken(final List<String> tokens, final StringBuilder token, final boolean keepEmpty) {
        if (keepEmpty || token.length() > 0) {
            tokens.add(token.toString());
        }
        token.setLength(0);
    }
}
