/*
 * Exposes the phone policy's caller ID display permission as an on/off feature in which "enabled"
 * means the display is blocked. The state is never stored here: each read and each write goes to
 * the policy and inverts its allow flag.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.phone;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableCallerIdDisplay extends BooleanBaseFeature {

    @NotNull
    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public DisableCallerIdDisplay(@NotNull final SettingsStorage storage,
                                  @NotNull final PhoneRestrictionPolicy phoneRestrictionPolicy,
                                  @NotNull final Logger logger) {
        super(storage, createKey("DisableCallerIdDisplay"), logger);
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // The policy reports whether display is allowed, so a policy answer of true reads back as
        // the feature being off.
        return !phoneRestrictionPolicy.isCallerIDDisplayAllowed();
    }

    @Override
    protected void setFeatureState(final boolean shouldEnable) throws DeviceFeatureException {
        // Enabling the feature calls allowCallerIDDisplay(false), and disabling it calls
        // allowCallerIDDisplay(true).
        phoneRestrictionPolicy.allowCallerIDDisplay(!shouldEnable);
    }

}
