/*
 * Maps the feature's on/off state directly onto the phone policy's emergency-calls-only mode, with
 * no inversion, unlike the caller ID and WAP push features, which negate an allow flag. The state
 * is read back from the policy on each query rather than held in a field.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.phone;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Controls that allow or deny making calls to all numbers except emergency.
 */
public class DisableCallsButEmergency extends BooleanBaseFeature {

    @NotNull
    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public DisableCallsButEmergency(@NotNull final SettingsStorage storage,
                                    @NotNull final PhoneRestrictionPolicy phoneRestrictionPolicy,
                                    @NotNull final Logger logger) {
        super(storage, createKey("DisableCallsButEmergency"), logger);
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Passes false as the policy call's own argument, and the feature's enabled state is
        // whatever the policy returns.
        return phoneRestrictionPolicy.getEmergencyCallOnly(false);
    }

    @Override
    protected void setFeatureState(final boolean shouldEnable) throws DeviceFeatureException {
        // true switches emergency-only mode on and false lifts it; the value is passed straight
        // through.
        phoneRestrictionPolicy.setEmergencyCallOnly(shouldEnable);
    }

}
