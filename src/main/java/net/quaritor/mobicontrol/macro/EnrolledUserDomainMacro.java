/*
 * Expands %enrolleduser_domain% to the EnrolledUserDomain value in the Device settings section,
 * read on each replacement. When that value is absent, the text "N/A" is inserted rather than an
 * empty string.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

public class EnrolledUserDomainMacro extends MacroItem {
    private static final StorageKey KEY_ENROLLEDUSER_DOMAIN = StorageKey.forSectionAndKey("Device", "EnrolledUserDomain");
    private final SettingsStorage settings;

    @Inject
    public EnrolledUserDomainMacro(@NotNull final SettingsStorage settings) {
        super("enrolleduser_domain");

        this.settings = settings;
    }

    @Override
    public String getValue() {
        return settings.getValue(KEY_ENROLLEDUSER_DOMAIN).getString().or("N/A");
    }

}
