package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Password policy storage for devices with the platform's password policy only.
 */
public class GenericPasswordPolicyStorage extends BasePasswordPolicyStorage {
    @Inject
    GenericPasswordPolicyStorage(final SettingsStorage settingsStorage, final PasswordQualityManager passwordQualityManager) {
        super(settingsStorage, passwordQualityManager);
    }

    @Override
    public PasswordPolicy createDefault() {
        return new PasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}
