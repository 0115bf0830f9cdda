/*
 * Blocks outgoing Bluetooth calls as a boolean feature stored under DisableBTOutgoingCalls. It
 * reads and writes the state straight on BluetoothPolicy with inverted sense, so the feature is
 * enabled exactly when outgoing calls are disallowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableBtOutgoingCallsFeature extends BooleanBaseFeature {

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public DisableBtOutgoingCallsFeature(SettingsStorage settingsStorage, BluetoothPolicy bluetoothPolicy,
            Logger logger) {
        super(settingsStorage, createKey("DisableBTOutgoingCalls"), logger);

        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Queried from the policy on each call; this class keeps no state of its own.
        return !bluetoothPolicy.isOutgoingCallsAllowed();
    }

    @Override
    protected void setFeatureState(boolean expectedState) {
        // Passing true here disallows outgoing calls and passing false allows them.
        bluetoothPolicy.allowOutgoingCalls(!expectedState);
    }

}
