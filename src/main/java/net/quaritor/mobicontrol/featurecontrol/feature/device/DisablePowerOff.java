/*
 * Backs the DisablePowerOff policy with the RestrictionPolicy power-off permission, where the
 * restriction is on when powering off is not allowed, inverting the value both when reading and
 * when writing.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisablePowerOff extends BooleanBaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisablePowerOff(@NotNull final SettingsStorage settingsStorage,
                           @NotNull final RestrictionPolicy restrictionPolicy,
                           @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisablePowerOff"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Negated device read on each call, so when power-off is allowed this returns false.
        return !restrictionPolicy.isPowerOffAllowed();
    }

    @Override
    protected void setFeatureState(boolean expectedState) throws DeviceFeatureException {
        // expectedState true calls allowPowerOff(false); false restores it with
        // allowPowerOff(true).
        restrictionPolicy.allowPowerOff(!expectedState);
    }
}
