/*
 * Boolean feature under key "DisableOpenAp" that maps onto the device WifiPolicy. Enabled means
 * open Wi-Fi access points are disallowed, so both the state query and the setter invert the
 * policy's allow flag.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.app.enterprise.WifiPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableOpenAccessPoints extends BooleanBaseFeature {

    @NotNull
    private final WifiPolicy wifiPolicy;

    @Inject
    public DisableOpenAccessPoints(
            @NotNull SettingsStorage settingsStorage,
            @NotNull WifiPolicy wifiPolicy,
            @NotNull Logger logger
    ) {
        super(settingsStorage, createKey("DisableOpenAp"), logger);
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        return !wifiPolicy.isOpenWifiApAllowed();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        this.wifiPolicy.allowOpenWifiAp(!expectedState);
    }
}
