/*
 * Drives the DisableLockScreenMultiWidgets policy through the RestrictionPolicy lock screen view
 * permission for view index 1, inverted so that the restriction is on when the view is not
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

public class DisableLockScreenMultiWidgets extends BooleanBaseFeature {
    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableLockScreenMultiWidgets(@NotNull final SettingsStorage settingsStorage,
                                         @NotNull final RestrictionPolicy restrictionPolicy,
                                         @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableLockScreenMultiWidgets"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    // Lock screen view 1 is the multi-widget view
    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Negated device read: when view 1 is allowed, the restriction reports as off.
        return !restrictionPolicy.isLockScreenViewAllowed(1);
    }

    @Override
    protected void setFeatureState(final boolean featureState) throws DeviceFeatureException {
        // Must use the same index as the read; featureState true calls allowLockScreenView(1,
        // false).
        restrictionPolicy.allowLockScreenView(1, !featureState);
    }
}
