/*
 * Keeps Bluetooth headsets disconnected while a boolean policy is on, using an in-memory flag
 * rather than a device-side setting. The constructor posts setup to a handler, which fetches the
 * default adapter, requests the headset profile proxy and registers for headset connection
 * changes. apply compares the desired value with the flag and calls setFeatureState, which
 * disconnects connected headsets when turning on and then stores the flag. The service listener
 * and the broadcast receiver call the same disconnect sweep while the flag is on, so headsets
 * connected when the proxy arrives, and headsets that connect later, are dropped too.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Enterprise SDK 4.0 specific implementation of Disable BT Headset Profile support.
 */
@Permissions({
        @Permission(id = "android.permission.BLUETOOTH", target = BluetoothAdapter.class),
        @Permission(id = "android.permission.BLUETOOTH_ADMIN", target = BluetoothAdapter.class)
})
public class Enterprise40DisableBtHeadsetProfileFeature extends BooleanBaseFeature {

    private static final String TAG = Enterprise40DisableBtHeadsetProfileFeature.class.getSimpleName();

    private final FeatureToaster toaster;

    // Assigned on the handler thread by the posted setup, and stays null until that runs or when
    // the device has no adapter; while it is null, setFeatureState and apply do nothing.
    private volatile BluetoothAdapter bluetoothAdapter;

    // The only record of the policy state. It starts false, is never read from the device, and
    // changes only in setFeatureState when an adapter exists.
    private boolean featureRestrictionState;

    // Set and cleared by headsetServiceListener; while it is null, handleInternalServiceDisable
    // disconnects nothing.
    private volatile BluetoothHeadset bluetoothHeadsetProxy;

    private final Context context;

    private final BluetoothProfile.ServiceListener headsetServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(final int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadsetProxy = (BluetoothHeadset) proxy;
                getLogger().debug("[%s] Bluetooth Headset connected", TAG);
                if (isFeatureEnabled()) {
                    handleInternalServiceDisable();
                }
            }
        }

        @Override
        public void onServiceDisconnected(final int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadsetProxy = null;
            }
        }
    };

    // Drops a headset that connects while the policy is on.
    private final BroadcastReceiver headsetConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context receiverContext, final Intent intent) {
            // A missing extra falls back to STATE_DISCONNECTED, so such broadcasts are ignored.
            final int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED && isFeatureEnabled()) {
                handleInternalServiceDisable();
            }
        }
    };

    @Inject
    public Enterprise40DisableBtHeadsetProfileFeature(final Context context, final SettingsStorage settingsStorage,
                                                      final FeatureToaster toaster, Handler featureControlHandler, final Logger logger) {
        super(settingsStorage, createKey("DisableBTOutgoingCalls"), logger);
        this.context = context;
        this.toaster = toaster;
        // The adapter lookup, proxy request and receiver registration run later on the handler,
        // not during construction, so bluetoothAdapter may still be null right after the object is
        // built.
        featureControlHandler.post(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.getProfileProxy(context, headsetServiceListener, BluetoothProfile.HEADSET);
                    context.registerReceiver(headsetConnectionReceiver,
                            new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
                }
            }
        });

    }

    @Override
    public boolean isFeatureEnabled() {
        return this.featureRestrictionState;
    }

    @Override
    public void setFeatureState(final boolean expectedState) {
        // Without an adapter the flag is left unchanged, so a later apply sees the same mismatch
        // and tries again.
        if (bluetoothAdapter != null) {
            if (expectedState) {
                // The disconnect happens before the flag is stored. For example, turning on with
                // one headset connected disconnects it and shows one toast, then sets the flag to
                // true; turning off only clears the flag.
                if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothHeadset.STATE_CONNECTED) {
                    handleInternalServiceDisable();
                }
            }
            featureRestrictionState = expectedState;
        }
    }

    // Synchronized because the listener, the receiver and setFeatureState can reach this from
    // different threads. A null or empty device list does nothing.
    private synchronized void handleInternalServiceDisable() {
        if (bluetoothHeadsetProxy != null) {
            List<BluetoothDevice> connectedHeadsets = bluetoothHeadsetProxy.getConnectedDevices();

            if ((connectedHeadsets != null) && (!connectedHeadsets.isEmpty())) {
                for (BluetoothDevice remoteDevice : connectedHeadsets) {
                    handleFeatureRestrictionForDevice(remoteDevice);
                }
            }
        }
    }

    @Override
    public void apply() throws DeviceFeatureException {
        if (bluetoothAdapter != null) {
            final boolean currentDesiredState = shouldFeatureBeEnabled();
            // Acts only on a change. With the flag false and a desired value of true, it calls
            // setFeatureState(true); when the values are equal, both the call and the log lines
            // are skipped.
            if (isFeatureEnabled() != currentDesiredState) {
                getLogger().info("[DFC] applying " + getKeys() + " to " + currentDesiredState);
                setFeatureState(currentDesiredState);
                getLogger().debug("[DFC] [%s][applied] - current state=%s", TAG, isFeatureEnabled());
            }
        }
    }

    @Override
    public String getToastMessage() {
        return context.getString(R.string.str_toast_disable_bt_audio_calls);
    }

    // Called once for each connected headset, so two headsets give two disconnect calls and two
    // toasts.
    private void handleFeatureRestrictionForDevice(final BluetoothDevice remoteDevice) {
        getLogger().info("[%s] Disabling Bluetooth audio calls via %s due to server policy ..", TAG, remoteDevice.getName());
        bluetoothHeadsetProxy.disconnect(remoteDevice);
        toaster.showRestrictionMessage(getToastMessage());
    }
}
