/*
 * Ties the DisableSafeMode policy to the RestrictionPolicy safe mode permission, inverting the
 * value so that the restriction is on when safe mode is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableSafeMode extends BooleanBaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    DisableSafeMode(@NotNull final SettingsStorage settingsStorage,
                    @NotNull final RestrictionPolicy restrictionPolicy,
                    @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableSafeMode"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Negated device read with no local state.
        return !restrictionPolicy.isSafeModeAllowed();
    }

    @Override
    protected void setFeatureState(boolean featureState) throws DeviceFeatureException {
        // For example, featureState true calls allowSafeMode(false), after which isFeatureEnabled
        // reads true.
        restrictionPolicy.allowSafeMode(!featureState);
    }
}
