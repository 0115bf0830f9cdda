/*
 * Binds the legacy Wi-Fi policy to the key DisableWifi, with apply, rollback and wipe checks
 * inherited from LegacyDeviceControlFeature.
 */
package net.quaritor.mobicontrol.featurecontrol.legacy;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureManager;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureSettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;

public class LegacyWifiDeviceControlFeature extends LegacyDeviceControlFeature {
    /**
     * Public, so code outside this class can name the same key string.
     */
    public static final String KEY = "DisableWifi";

    @Inject
    public LegacyWifiDeviceControlFeature(
            final DeviceFeatureManager deviceFeatureManager,
            final DeviceFeatureSettingsStorage settingsStorage,
            final Logger logger){

        // POLICY_HANDLER_WIFI selects isWifiDisabled in the settings, and isWiFiEnabled and
        // setWiFiState on the manager.
        super(deviceFeatureManager, settingsStorage, PolicyHandler.POLICY_HANDLER_WIFI, logger);
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(KEY);
    }

}
