/*
 * Links the DisableAndroidBeam policy to the RestrictionPolicy Android Beam permission, where an
 * active restriction means Beam is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableAndroidBeam extends BooleanBaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableAndroidBeam(@NotNull final SettingsStorage settingsStorage,
                              @NotNull final RestrictionPolicy restrictionPolicy,
                              @NotNull final Logger logger) {
        super(
                settingsStorage,
                createKey("DisableAndroidBeam"),
                logger
        );

        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Reads the device permission on each call and negates it, so when Beam is allowed the
        // restriction reports as off.
        return !restrictionPolicy.isAndroidBeamAllowed();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        // Passes the negated value, so turning the restriction on with true calls
        // allowAndroidBeam(false); this must stay the mirror of the read above.
        restrictionPolicy.allowAndroidBeam(!expectedState);
    }
}
