/*
 * Exposes the phone policy's WAP push permission as an on/off feature in which "enabled" means WAP
 * push is blocked. Nothing is cached here: both the read and the write go to the policy and invert
 * its allow flag.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.phone;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableWapPush extends BooleanBaseFeature {

    @NotNull
    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public DisableWapPush(@NotNull final SettingsStorage storage,
                          @NotNull final PhoneRestrictionPolicy phoneRestrictionPolicy,
                          @NotNull final Logger logger) {
        super(storage, createKey("DisableWapPush"), logger);
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // A policy that reports WAP push as allowed makes this return false.
        return !phoneRestrictionPolicy.isWapPushAllowed();
    }

    @Override
    protected void setFeatureState(final boolean shouldEnable) throws DeviceFeatureException {
        // Enabling calls allowWapPush(false), and disabling calls allowWapPush(true).
        phoneRestrictionPolicy.allowWapPush(!shouldEnable);
    }

}
