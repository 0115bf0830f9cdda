/*
 * Ties the DisableGoogleCrashReport policy to the RestrictionPolicy permission for Google crash
 * reports, with the restriction on whenever reporting is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableGoogleCrashReport extends BooleanBaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    DisableGoogleCrashReport(@NotNull final SettingsStorage settingsStorage,
                             @NotNull final RestrictionPolicy restrictionPolicy,
                             @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableGoogleCrashReport"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Reads the device state fresh on each call and negates it, so when reporting is allowed
        // this returns false.
        return !restrictionPolicy.isGoogleCrashReportAllowed();
    }

    @Override
    protected void setFeatureState(boolean expectedState) throws DeviceFeatureException {
        // The written value is the negation of expectedState, matching the read above; true blocks
        // reporting.
        restrictionPolicy.allowGoogleCrashReport(!expectedState);
    }
}
