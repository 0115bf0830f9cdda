/*
 * Links the DisableSBeam policy to the RestrictionPolicy S Beam permission, inverted so that the
 * restriction is on when S Beam is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableSBeam extends BooleanBaseFeature {
    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableSBeam(@NotNull final SettingsStorage settingsStorage,
                        @NotNull final RestrictionPolicy restrictionPolicy,
                        @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableSBeam"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Read back from the device on each call and negated, so this class keeps no state of its
        // own.
        return !restrictionPolicy.isSBeamAllowed();
    }

    @Override
    protected void setFeatureState(boolean featureState) throws DeviceFeatureException {
        // featureState true maps to allowSBeam(false); keep this paired with the negation in the
        // read.
        restrictionPolicy.allowSBeam(!featureState);
    }
}
