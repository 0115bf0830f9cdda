/*
 * Binds the legacy Bluetooth policy to the settings key DisableBluetooth, with apply, rollback and
 * wipe checks inherited from LegacyDeviceControlFeature.
 */
package net.quaritor.mobicontrol.featurecontrol.legacy;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureManager;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureSettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;

public class LegacyBluetoothDeviceControlFeature extends LegacyDeviceControlFeature {
    private static final String KEY = "DisableBluetooth";

    @Inject
    public LegacyBluetoothDeviceControlFeature(
            final DeviceFeatureManager deviceFeatureManager,
            final DeviceFeatureSettingsStorage settingsStorage,
            final Logger logger) {

        // POLICY_HANDLER_BLUETOOTH makes the inherited code read isBluetoothDisabled from the
        // settings and call isBluetoothEnabled and setBluetoothState on the manager.
        super(deviceFeatureManager, settingsStorage, PolicyHandler.POLICY_HANDLER_BLUETOOTH, logger);
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(KEY);
    }

}
