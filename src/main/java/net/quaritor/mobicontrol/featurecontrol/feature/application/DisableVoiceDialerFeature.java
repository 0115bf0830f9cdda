/*
 * Decides the voice-dialer state in its own apply and pushes it to ApplicationPolicy. It reads the
 * raw stored setting, uses the lockdown flag when that setting is absent, and then calls
 * setFeatureState. Because the device state is never queried, every apply call writes to the
 * policy whether or not anything changed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.ApplicationPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Feature to disable voice dialer.
 * When no policy is stored, the voice dialer follows the Lockdown state.
 * 
 */
public class DisableVoiceDialerFeature extends BooleanBaseFeature {
    private static final String KEY = "DisableVoiceDialer";
    private final ApplicationPolicy applicationPolicy;
    private final LockdownStorage lockdownStorage;

    @Inject
    public DisableVoiceDialerFeature(final ApplicationPolicy applicationPolicy, final SettingsStorage settingsStorage, final Logger logger,
                                     final LockdownStorage lockdownStorage) {
        super(settingsStorage, createKey(KEY), logger);
        this.lockdownStorage = lockdownStorage;
        this.applicationPolicy = applicationPolicy;
    }

    @Override
    public void apply() throws DeviceFeatureException {
        // A Boolean rather than a boolean, so that an absent setting (null) stays distinct from an
        // explicit false.
        Boolean shouldBeDisabled = getFeatureStorageValueBigBoolean();
        if (shouldBeDisabled == null) {
            //no policy, so we fall back to the lockdown state
            shouldBeDisabled = lockdownStorage.isLockdownEnabled();
            getLogger().debug("[DisableVoiceDialer], DFC Not applied, setting to Lockdown value of: ]" + shouldBeDisabled);
        }
        getLogger().debug("[DFC] [%s][apply] - desired state=%s", getClass(), shouldBeDisabled);
        setFeatureState(shouldBeDisabled);
    }

    /**
     * Reads section "DeviceFeature" and key "DisableVoiceDialer" directly from settings storage.
     * An absent value becomes null through orNull.
     */
    private Boolean getFeatureStorageValueBigBoolean() {
        return getSettingsStorage()
            .getValue(StorageKey.forSectionAndKey("DeviceFeature", KEY))
            .getBoolean()
            .orNull();
    }

    @Override
    protected boolean isWipeNeeded() {
        return true;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Always return true, the current state is not queried
        return true;
    }

    @Override
    protected void setFeatureState(boolean disabled) {
        // For example, with no stored value and lockdown enabled, apply passes true and
        // disableVoiceDialer is called. With a stored false, enableVoiceDialer is called
        // regardless of lockdown.
        if (disabled) {
            applicationPolicy.disableVoiceDialer();
        } else {
            applicationPolicy.enableVoiceDialer();
        }
    }
}
