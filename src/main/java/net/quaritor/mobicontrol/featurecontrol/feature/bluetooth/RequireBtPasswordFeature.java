/*
 * Maps the RequireBTPassword policy directly onto the BluetoothPolicy password-for-enable setting,
 * with no inversion.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class RequireBtPasswordFeature extends BooleanBaseFeature {

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public RequireBtPasswordFeature(SettingsStorage settingsStorage, BluetoothPolicy bluetoothPolicy, Logger logger) {
        super(settingsStorage, createKey("RequireBTPassword"), logger);
        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Reads the device setting back on each call, so the result reflects what the device holds
        // rather than a local copy.
        return bluetoothPolicy.isRequiredPasswordForEnable();
    }

    @Override
    protected void setFeatureState(boolean expectedState) {
        // true makes a password required to turn Bluetooth on; false removes that requirement.
        bluetoothPolicy.setRequiredPasswordForEnable(expectedState);
    }
}
