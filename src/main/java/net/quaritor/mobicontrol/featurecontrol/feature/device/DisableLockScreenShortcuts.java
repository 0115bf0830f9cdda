/*
 * Drives the DisableLockScreenShortcuts policy through the RestrictionPolicy lock screen view
 * permission for view index 2, inverted so that the restriction is on when that view is not
 * allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableLockScreenShortcuts extends BooleanBaseFeature {
    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableLockScreenShortcuts(@NotNull final SettingsStorage settingsStorage,
                                      @NotNull final RestrictionPolicy restrictionPolicy,
                                      @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableLockScreenShortcuts"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    // Lock screen view 2 is the shortcuts view
    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // True only when the device reports view 2 as not allowed.
        return !restrictionPolicy.isLockScreenViewAllowed(2);
    }

    @Override
    protected void setFeatureState(final boolean featureState) throws DeviceFeatureException {
        // Uses the same index, 2, as the read, so that the view written is the view read back;
        // true calls allowLockScreenView(2, false).
        restrictionPolicy.allowLockScreenView(2, !featureState);
    }
}
