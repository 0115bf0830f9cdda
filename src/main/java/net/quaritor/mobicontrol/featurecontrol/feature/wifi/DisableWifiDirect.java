/*
 * Exposes Wi-Fi Direct as an on/off device feature whose stored setting is applied through the
 * injected RestrictionPolicy. The feature being on means Wi-Fi Direct is blocked, so both the read
 * and the write invert the policy's allow flag.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Wi-Fi Direct conditional feature.
 */
public class DisableWifiDirect extends BooleanBaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableWifiDirect(@NotNull SettingsStorage settingsStorage,
                             @NotNull RestrictionPolicy restrictionPolicy,
                             @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableWifiDirect"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }


    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Reports true while the policy disallows Wi-Fi Direct; isWifiDirectAllowed() returning
        // false gives true.
        return !this.restrictionPolicy.isWifiDirectAllowed();
    }

    @Override
    protected void setFeatureState(boolean enable) throws DeviceFeatureException {
        // enable=true passes false to allowWifiDirect and blocks Wi-Fi Direct, while enable=false
        // allows it again.
        this.restrictionPolicy.allowWifiDirect(!enable);
    }

}
