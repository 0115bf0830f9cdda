/*
 * Expands %enrolleduser_upn% to the EnrolledUserUpn value in the Device settings section, read on
 * each replacement. When that value is absent, the text "N/A" is inserted rather than an empty
 * string.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

public class EnrolledUserUpnMacro extends MacroItem {
    private static final StorageKey KEY_ENROLLEDUSER_UPN = StorageKey.forSectionAndKey("Device", "EnrolledUserUpn");
    private final SettingsStorage settings;

    @Inject
    public EnrolledUserUpnMacro(@NotNull final SettingsStorage settings) {
        super("enrolleduser_upn");

        this.settings = settings;
    }

    @Override
    public String getValue() {
        return settings.getValue(KEY_ENROLLEDUSER_UPN).getString().or("N/A");
    }

}
