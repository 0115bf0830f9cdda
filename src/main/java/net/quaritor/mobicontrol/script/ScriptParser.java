/*
 * Splits a script into commands. It first runs the text through the macro replacer, then cuts it
 * into tokens. Whitespace separates words, and a line end or a ';' comment ends a statement.
 * Quotes group text into one word, and a backslash escapes the next character. Each non-empty
 * statement becomes a ScriptCommandDescriptor. The delimiter field holds the quote mode across
 * calls to next, and only a closing quote restores the default set. A "notify kiosk off" statement
 * is moved to the front of the result.
 */
package net.quaritor.mobicontrol.script;

import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import net.quaritor.mobicontrol.macro.MacroReplacer;

/**
 * Script parser takes string as input, tokenize it and produce a list of commands.
 */
public class ScriptParser {

    private final MacroReplacer macroReplacer;

    /**
     * Current delimiter set passed to the tokenizer. It is DELIMITERS outside quotes and the
     * opening quote plus a backslash inside them, so spaces and line ends inside quotes stay part
     * of a word.
     */
    private String delimiter;

    private static final String COMMENT = ";";

    private static final String QUOTE = "\"";

    private static final Set<String> QUOTE_SET = new HashSet<String>();

    private static final String SQUOTE = "'";

    private static final String SPACE = " ";

    private static final String TAB = "\t";

    private static final String BSLASH = "\\";

    private static final Set<String> EOL = new HashSet<String>();

    private static final Set<String> WHITESPACE = new HashSet<String>();

    private static final Set<String> SPECIAL_CHARACTERS = new HashSet<String>();

    /**
     * Default delimiter set, built once in the static block from the quote, comment and whitespace
     * strings.
     */
    private static final String DELIMITERS;

    public static ScriptParser forScript(final MacroReplacer macroReplacer) {
        return new ScriptParser(macroReplacer);
    }

    static {
        QUOTE_SET.add(QUOTE);
        QUOTE_SET.add(SQUOTE);
        EOL.add("\n");
        EOL.add("\r");
        WHITESPACE.add(TAB);
        WHITESPACE.add(SPACE);
        WHITESPACE.addAll(EOL);
        SPECIAL_CHARACTERS.add(BSLASH);
        // Concatenates the single characters with the string form of the EOL set, so every EOL
        // character also becomes a delimiter.
        DELIMITERS = QUOTE + SQUOTE + EOL + COMMENT + SPACE + TAB; // @see delimiter
    }

    /**
     *
     * @param macroReplacer macro replacer
     */
    @Inject
    public ScriptParser(final MacroReplacer macroReplacer) {
        delimiter = DELIMITERS;
        this.macroReplacer = macroReplacer;
    }

    /**
     *
     * @param script script text.
     * @return list of commands.
     */
    public List<ScriptCommandDescriptor> parse(final String script) {
        // Only logs a warning for a blank script; parsing still goes on and yields an empty list.
        if (TextUtils.isEmpty(script.trim())) {
            Log.w("soti","[DefaultCommandExecutor][execute]" + "script command:" + " ! received empty script message");
        }
        // Macros are expanded before tokenizing, so quotes, comments and line breaks that come out
        // of an expansion are parsed like literal script text.
        final String text = macroReplacer.process(script);

        // The returnDelims flag makes spaces, quotes and line ends come back as tokens of their
        // own, and next relies on that to find word and statement borders.
        final StringTokenizer st = new StringTokenizer(text, DELIMITERS, true);
        final List<ScriptCommandDescriptor> cmds = new LinkedList<ScriptCommandDescriptor>();
        while (hasNext(st)) {
            final List<String> tokens = nextStatement(st);
            // Blank lines and comment-only lines produce an empty token list and are dropped here.
            if (!tokens.isEmpty()) {
                final ScriptCommandDescriptor cmd = new ScriptCommandDescriptor(tokens);
                final String[] cmdArgs = cmd.getArguments();
                final boolean argumentsAreValid = cmdArgs != null;
                final boolean kioskShouldBeOff = cmdArgs.length == 2 && "kiosk".equalsIgnoreCase(cmdArgs[0]) && "off".equalsIgnoreCase(cmdArgs[1]);
                if ("notify".equalsIgnoreCase(cmd.getName()) && argumentsAreValid && kioskShouldBeOff) {
                    // Each notify kiosk off command goes to index 0. For example, a script "a",
                    // "notify kiosk off", "b" yields notify, a, b. Two such notify lines end up in
                    // reverse order.
                    cmds.add(0, cmd);
                } else {
                    cmds.add(cmd);
                }
            }
        }
        return Collections.unmodifiableList(cmds); //returns immutable list: can't call cmds.add(...)
    }

    /**
     * Checks if tokenizer has more tokens.
     */
    private boolean hasNext(final StringTokenizer st) {
        return st.hasMoreTokens();
    }

    /**
     * Reads the next token of a statement.
     *
     * @param buf     temporal buffer which accumulate the token.
     * @param st      tokenizer
     * @return true if the token ends the statement.
     */
    private boolean next(final StringBuilder buf, final StringTokenizer st) {
        // The caller reuses one builder for every word, so it must be cleared first.
        buf.setLength(0); // reset to start position

        // Stays true when the tokens run out, so the last word of a script without a final newline
        // still closes its statement.
        boolean endOfStatement = true;

        if (hasNext(st)) {
            boolean escape = false;
            while (hasNext(st)) {
                final String token = st.nextToken(delimiter);
                if (WHITESPACE.contains(token)) {
                    // A space or tab only ends the current word, while a newline or carriage
                    // return also ends the statement. Leading spaces before a word are skipped,
                    // because the break needs a non-empty buffer or a line end.
                    endOfStatement = EOL.contains(token);
                    if ((buf.length() > 0) || endOfStatement) {
                        break;
                    }
                } else if (SPECIAL_CHARACTERS.contains(token)) { // escape next special char
                    final String next = st.nextToken(delimiter);
                    // An escaped space or quote is kept without its backslash, so \" gives a
                    // literal quote. Any other character keeps the backslash, so \n stays as the
                    // two characters backslash and n.
                    if (WHITESPACE.contains(next) || QUOTE_SET.contains(next)) {
                        buf.append(next);
                    } else {
                        buf.append(token).append(next);
                    }
                } else if (QUOTE_SET.contains(token)) {
                    if (escape) {
                        delimiter = DELIMITERS;
                        escape = false;
                    } else {
                        escape = true;
                        // Opening quote: from here the tokenizer splits only on that quote
                        // character and the backslash. The other quote kind and whitespace are
                        // then ordinary text inside the word.
                        delimiter = token.equals(delimiter) ? DELIMITERS : token + BSLASH;
                    }
                } else if (COMMENT.equals(token)) {
                    // The comment runs to the end of the line, and whatever word was built before
                    // the ';' is still returned as the last word of the statement.
                    skipComment(token, st);
                    endOfStatement = true;
                    break; // skip rest of line
                } else {
                    buf.append(token);
                }
            }
        }
        return endOfStatement;
    }

    /**
     * Skips comment in the stream.
     */
    private void skipComment(final String token, final StringTokenizer st) {
        String nextToken = token;
        // Starts from the ';' token, which is never an EOL token, so it reads at least one token.
        // It stops after consuming the line end, or when the input runs out. The no-argument
        // nextToken uses whatever delimiter set was last passed to the tokenizer.
        while (st.hasMoreTokens() && !EOL.contains(nextToken)) {
            nextToken = st.nextToken();
        }
    }

    /**
     * Grab single command from StreamTokenizer
     *
     * @param st StringTokenizer to grab commands from
     * @return tokenized command. Empty list if there are no more commands in the stream.
     */
    private List<String> nextStatement(final StringTokenizer st) {
        String buf = null;
        final List<String> tokens = new ArrayList<String>();
        final StringBuilder sb = new StringBuilder();
        while (hasNext(st)) {
            final boolean endOfStatement = next(sb, st);
            buf = sb.toString();
            if (sb.length() > 0) {
                tokens.add(buf);
            } else {
                break; // empty string
            }
            if (endOfStatement) {
                break; // end of statement.
            }
        }
        return tokens;
    }

}
