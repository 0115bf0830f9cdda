/*
 * Replaces every %MCCustomData:name% macro in a text with that entry's current value, re-reading
 * all entries on each call.
 */
package net.quaritor.mobicontrol.customdata;

import com.google.inject.Inject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.macro.MacroItemReplacer;

public class CustomDataMacroItem implements MacroItemReplacer {
    private static final String CASE_INSENSITIVE = "(?i)";
    private static final String TAG_BEGIN = "%MCCustomData:";
    private static final String TAG_END = "%";

    private final CustomDataManager customDataManager;

    @Inject
    public CustomDataMacroItem(CustomDataManager customDataManager) {
        this.customDataManager = customDataManager;
    }

    @Override
    public String replace(String source) {
        final List<CustomData> items = customDataManager.readAll();
        String returnValue = source;
        for (final CustomData customData : items) {
            // Matching ignores case and treats the tag literally, and quoteReplacement keeps '$'
            // or '\' in values literal. Entries are applied in turn, so a value containing another
            // entry's macro can be expanded by a later entry.
            final String macro = CASE_INSENSITIVE + Pattern.quote(TAG_BEGIN + customData.getName() + TAG_END);
            returnValue = returnValue.replaceAll(macro, Matcher.quoteReplacement(customData.getValue()));
        }
        return returnValue;
    }
}
