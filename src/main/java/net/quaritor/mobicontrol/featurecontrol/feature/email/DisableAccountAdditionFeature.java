/*
 * Maps the device's email account-addition restriction onto an on/off feature with inverted
 * meaning: enabled means account addition is blocked. The constructor gives BooleanBaseFeature the
 * settings storage, the key built from DisableAccountAddition and the logger. The two overrides
 * translate the feature flag to and from EmailPolicy.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.email;

import android.app.enterprise.EmailPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableAccountAdditionFeature extends BooleanBaseFeature {

    @NotNull
    private final EmailPolicy emailPolicy;

    @Inject
    public DisableAccountAdditionFeature(@NotNull final SettingsStorage settingsStorage,
                                               @NotNull final EmailPolicy emailPolicy,
                                               @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableAccountAddition"), logger);
        this.emailPolicy = emailPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // The feature reads as on only when the policy reports addition as not allowed, so a
        // device that allows addition reports false.
        return !emailPolicy.isAccountAdditionAllowed();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        // The negation mirrors isFeatureEnabled: expectedState true calls
        // allowAccountAddition(false).
        emailPolicy.allowAccountAddition(!expectedState);
    }
}
