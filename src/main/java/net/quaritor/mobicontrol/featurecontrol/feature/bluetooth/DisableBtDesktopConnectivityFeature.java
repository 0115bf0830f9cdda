/*
 * Turns off Bluetooth desktop connectivity as a boolean feature stored under
 * DisableBTDesktopConnectivity. It reads and writes the state straight on BluetoothPolicy with the
 * sense inverted, so an enabled feature means connectivity is off.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableBtDesktopConnectivityFeature extends BooleanBaseFeature {

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public DisableBtDesktopConnectivityFeature(SettingsStorage settingsStorage, BluetoothPolicy bluetoothPolicy,
            Logger logger) {
        super(settingsStorage, createKey("DisableBTDesktopConnectivity"), logger);

        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Read from the policy on each call rather than cached, so changes made outside this class
        // show up here.
        return !bluetoothPolicy.isDesktopConnectivityEnabled();
    }

    @Override
    protected void setFeatureState(boolean expectedState) {
        // True turns connectivity off and false turns it back on.
        bluetoothPolicy.setDesktopConnectivityState(!expectedState);
    }

}
