package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Replaces the %-macros of a text with their values.
 */
public class MacroReplacer {

    private final Map<String, MacroItemReplacer> items;

    @Inject
    public MacroReplacer(@NotNull @MacroItems final Map<String, MacroItemReplacer> items) {
        Assert.notNull(items, "items parameter can't be null.");
        this.items = items;
    }

    /**
     * Runs every bound macro item over the text in turn. Tokens no item knows are left as they
     * are; a null text stays null.
     */
    @Nullable
    public String process(@Nullable final String source) {
        String result = source;
        if (result != null) {
            for (final MacroItemReplacer item : items.values()) {
                result = item.replace(result);
            }
        }
        return result;
    }
}
