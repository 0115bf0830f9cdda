/*
 * Maps the DisableUsbHostStorage setting onto the device restriction policy. The feature counts as
 * on exactly when USB host storage is not allowed, so both reading and writing negate the policy's
 * value.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.usb;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableUsbHostStorage extends BooleanBaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableUsbHostStorage(@NotNull SettingsStorage settingsStorage,
                                 @NotNull RestrictionPolicy restrictionPolicy,
                                 @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableUsbHostStorage"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        return !restrictionPolicy.isUsbHostStorageAllowed();
    }

    @Override
    protected void setFeatureState(boolean expectedState) throws DeviceFeatureException {
        // The value is inverted, so true blocks host storage and false allows it again.
        restrictionPolicy.allowUsbHostStorage(!expectedState);
    }

}
