package net.quaritor.mobicontrol.labels;

import com.google.inject.Inject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.macro.MacroItemReplacer;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Expands %CustomAttr:name% to the value of the device's custom attribute of that name, matching
 * the tag in any case.
 */
public class CustomAttributeMacroItem implements MacroItemReplacer {

    private static final String TAG_BEGIN = "%CustomAttr:";
    private static final String TAG_END = "%";

    private final CustomAttributeStorage storage;

    @Inject
    public CustomAttributeMacroItem(@NotNull final CustomAttributeStorage storage) {
        Assert.notNull(storage, "storage parameter can't be null.");
        this.storage = storage;
    }

    @Override
    public String replace(final String source) {
        String result = source;
        for (final Map.Entry<String, String> attribute : storage.getCustomAttributes().entrySet()) {
            final Pattern tag = Pattern.compile(Pattern.quote(TAG_BEGIN + attribute.getKey() + TAG_END), Pattern.CASE_INSENSITIVE);
            result = tag.matcher(result).replaceAll(Matcher.quoteReplacement(attribute.getValue()));
        }
        return result;
    }
}
