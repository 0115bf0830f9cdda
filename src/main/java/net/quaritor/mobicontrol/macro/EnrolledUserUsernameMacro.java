/*
 * Expands %enrolleduser_username% to the value stored under the key EnrolledUserName in the Device
 * settings section, read on each replacement. The macro word and the storage key differ in form,
 * and a missing value is inserted as "N/A".
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

public class EnrolledUserUsernameMacro extends MacroItem {
    private static final StorageKey KEY_ENROLLEDUSER_USERNAME = StorageKey.forSectionAndKey("Device", "EnrolledUserName");
    private final SettingsStorage settings;

    @Inject
    public EnrolledUserUsernameMacro(@NotNull final SettingsStorage settings) {
        super("enrolleduser_username");

        this.settings = settings;
    }

    @Override
    public String getValue() {
        return settings.getValue(KEY_ENROLLEDUSER_USERNAME).getString().or("N/A");
    }

}
