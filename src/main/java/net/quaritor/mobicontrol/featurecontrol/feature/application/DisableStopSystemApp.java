/*
 * Boolean feature that stops users from stopping system apps, through RestrictionPolicy with
 * inverted sense: feature enabled means stopping is not allowed. The state is read from the policy
 * each time rather than held here. Reads and writes always use the same policy flag, so they
 * agree.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Disables stopping of system apps by users.
 *
 */
public class DisableStopSystemApp extends BooleanBaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    /**
     * The constructor.
     *
     * @param settingsStorage Settings storage
     * @param restrictionPolicy the restrictionPolicy
     * @param logger Logger
     */
    @Inject
    public DisableStopSystemApp(@NotNull final SettingsStorage settingsStorage,
                                @NotNull final RestrictionPolicy restrictionPolicy,
                                @NotNull final Logger logger) {

        super(settingsStorage, createKey("DisableStopSystemApp"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Reports true whenever the policy currently disallows stopping system apps, even if that
        // was set by something other than this feature.
        return !restrictionPolicy.isStopSystemAppAllowed();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        // For example, setFeatureState(true) calls allowStopSystemApp(false), and isFeatureEnabled
        // then reports true.
        restrictionPolicy.allowStopSystemApp(!expectedState);
    }
}
