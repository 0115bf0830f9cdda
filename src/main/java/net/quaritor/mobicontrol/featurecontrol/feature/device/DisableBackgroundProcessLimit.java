/*
 * Connects the DisableBackgroundProcessLimit policy to the RestrictionPolicy
 * background-process-limit permission, inverting the value both when reading and when writing.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Disables the background process limit.
 */
public class DisableBackgroundProcessLimit extends BooleanBaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    DisableBackgroundProcessLimit(@NotNull final SettingsStorage settingsStorage,
                                  @NotNull final RestrictionPolicy restrictionPolicy,
                                  @NotNull final Logger logger) {
        super(settingsStorage,
                createKey("DisableBackgroundProcessLimit"),
                logger);

        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // True when the device reports the limit as not allowed, which is what an active
        // restriction means here.
        return !restrictionPolicy.isBackgroundProcessLimitAllowed();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        // For example, setFeatureState(false) calls allowBackgroundProcessLimit(true), after which
        // isFeatureEnabled reads false.
        restrictionPolicy.allowBackgroundProcessLimit(!expectedState);
    }
}
