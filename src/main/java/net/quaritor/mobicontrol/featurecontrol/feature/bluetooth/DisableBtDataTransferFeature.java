/*
 * Restricts Bluetooth data transfer as a boolean feature stored under DisableBTDataTransfer. It
 * reads and writes the state directly on BluetoothPolicy with the sense inverted: the feature
 * counts as enabled exactly when the policy disallows data transfer.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableBtDataTransferFeature extends BooleanBaseFeature {

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public DisableBtDataTransferFeature(SettingsStorage settingsStorage, BluetoothPolicy bluetoothPolicy, Logger logger) {
        super(settingsStorage, createKey("DisableBTDataTransfer"), logger);

        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // No local state is kept, so the reported state is whatever the device policy currently
        // holds.
        return !bluetoothPolicy.getAllowBluetoothDataTransfer();
    }

    @Override
    protected void setFeatureState(boolean expectedState) {
        // Enabling the restriction passes false to the policy, and disabling it passes true.
        bluetoothPolicy.setAllowBluetoothDataTransfer(!expectedState);
    }

}
