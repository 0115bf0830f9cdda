/*
 * Maps the video recording restriction onto an on/off feature with inverted meaning: enabled means
 * recording is blocked. BooleanBaseFeature receives the settings storage, the
 * DisableVideoRecording key and the logger, while the two overrides translate the flag to
 * RestrictionPolicy.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.multimedia;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableVideoRecording extends BooleanBaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableVideoRecording(@NotNull final SettingsStorage settingsStorage,
                                 @NotNull final RestrictionPolicy restrictionPolicy,
                                 @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableVideoRecording"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // On only when the policy reports video recording as not allowed.
        return !restrictionPolicy.isVideoRecordAllowed();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        // expectedState true calls allowVideoRecord(false), matching the inversion in
        // isFeatureEnabled.
        restrictionPolicy.allowVideoRecord(!expectedState);
    }
}
