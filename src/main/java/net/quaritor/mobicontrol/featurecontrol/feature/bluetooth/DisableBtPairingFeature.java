/*
 * Blocks Bluetooth pairing as a boolean feature stored under DisableBTPairing. The state lives
 * only in BluetoothPolicy and is read and written with the sense inverted, so an enabled feature
 * means pairing is off.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableBtPairingFeature extends BooleanBaseFeature {

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public DisableBtPairingFeature(SettingsStorage settingsStorage, BluetoothPolicy bluetoothPolicy, Logger logger) {
        super(settingsStorage, createKey("DisableBTPairing"), logger);

        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Queried from the policy on each call, with nothing cached here.
        return !bluetoothPolicy.isPairingEnabled();
    }

    @Override
    protected void setFeatureState(boolean expectedState) {
        // True turns pairing off and false turns it back on.
        bluetoothPolicy.setPairingState(!expectedState);
    }

}
