package net.quaritor.mobicontrol.macro;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * This implements the basic structure for a macro - pieces that can be replaced in any given string.
 */
public abstract class MacroItem implements MacroItemReplacer {

    private static final String EMPTY_STRING = "";
    private final Pattern macro;

    /**
     * Constructor.
     *
     * @param macro The macro
     */
    protected MacroItem(String macro) {
        // The name is used as regex text as is. Matching ignores case, so %IMSI% and %imsi% both
        // match.
        this.macro = Pattern.compile("%" + macro + "%", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /**
     * Constructor.
     *
     * @param macros The various forms of the macro that will be replaced
     */
    protected MacroItem(String[] macros) {
        // Builds an alternation, so {"a", "b"} gives "%a%|%b%". At least one form is needed: with
        // an empty array lastIndexOf returns -1 and deleteCharAt throws.
        final StringBuilder regex = new StringBuilder();
        for (String macro : macros) {
            regex.append("%").append(macro).append("%").append("|");
        }
        regex.deleteCharAt(regex.lastIndexOf("|"));
        this.macro = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    @Override
    public String replace(String source) {
        // getValue is called once per replace, even when the source contains no macro.
        String value = getValue();
        if (value == null) {
            value = EMPTY_STRING;
        }
        // The value is inserted literally, '$' and '\' are not group references.
        return macro.matcher(source).replaceAll(Matcher.quoteReplacement(value));
    }

    /**
     * Gets macro value.
     *
     * @return The value to replace the macro with.
     */
    @Nullable
    public abstract String getValue();


}
