/*
 * Blocks Bluetooth PAN tethering. The constructor posts a task to the given Handler that fetches
 * the default adapter and asks for a PAN profile proxy. Until that task finds an adapter,
 * setFeatureState does nothing; until the proxy connects, disabling can only untether interfaces.
 * When the proxy connects while the restriction is on, disable runs at once. Disabling turns PAN
 * tethering off, disconnects connected PAN devices and untethers a matching interface; restoring
 * turns PAN tethering back on.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

@Permissions({
        @Permission(id = "android.permission.BLUETOOTH", target = BluetoothAdapter.class),
        @Permission(id = "android.permission.BLUETOOTH_ADMIN", target = BluetoothAdapter.class)
})
public class Enterprise40DisableBtTetheringFeature extends BaseTetheringControlFeature {
    private static final String TAG = Enterprise40DisableBtTetheringFeature.class.getSimpleName();

    private final ConnectivityManager connectivityManager;

    // volatile, so a value written in the posted task or in the listener is seen by reads on other
    // threads.
    private volatile BluetoothAdapter bluetoothAdapter;
    private volatile BluetoothPan bluetoothPanProxy;

    private final BluetoothProfile.ServiceListener panServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
            // Other profiles are ignored.
            if (profile == BluetoothProfile.PAN) {
                bluetoothPanProxy = (BluetoothPan) proxy;

                final Logger logger = getLogger();
                logger.debug("[%s] Bluetooth PAN connected", TAG);

                // Catches up on a restriction that was applied before the proxy existed, which
                // then could only untether interfaces.
                if (isFeatureEnabled() && connectivityManager.isTetheringSupported()) {
                    try {
                        handleInternalDisable();
                    } catch (DeviceFeatureException ex) {
                        logger.error("Exception", ex);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(final int profile) {
            if (profile == BluetoothProfile.PAN) {
                // Null makes handleInternalEnable and handleInternalDisable skip the PAN calls.
                bluetoothPanProxy = null;
            }
        }
    };

    @Inject
    public Enterprise40DisableBtTetheringFeature(final Context context, SettingsStorage settingsStorage,
                                                 final Handler handler, Logger logger) {

        super(context, settingsStorage, "DisableBTTethering",
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), logger);

        connectivityManager = getConnectivityManager();

        Assert.notNull(connectivityManager, "connectivityManager parameter can't be null.");

        // Adapter lookup and the proxy request are deferred to the handler rather than done during
        // construction.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.getProfileProxy(getContext(),
                            panServiceListener, BluetoothProfile.PAN);
                }
            }
        });
    }

    @Override
    protected void setFeatureState(final boolean enable) throws DeviceFeatureException {
        // Requests made before an adapter is found, or on a device with none, are dropped: the
        // flag stays unchanged and no receiver is registered.
        if (bluetoothAdapter != null) {
            super.setFeatureState(enable);
        }
    }

    @Override
    protected boolean isInterfaceTetherable() {
        Optional<String[]> ifRegexs = getInterfaceTetherRegexs();
        // Needs Bluetooth switched on as well as regexes; with Bluetooth off, disable only logs an
        // error.
        return bluetoothAdapter.isEnabled() && ifRegexs.isPresent() && ifRegexs.get().length > 0;
    }

    @Override
    protected boolean isInterfaceCurrentlyTethered() {
        boolean btIfTethered = false;
        if (isInterfaceTetherable()) {
            // get() cannot fail here because isInterfaceTetherable has just confirmed a non-empty
            // array.
            String btIface = findIface(connectivityManager.getTetheredIfaces(), getInterfaceTetherRegexs().get());
            btIfTethered = btIface != null && !btIface.isEmpty();
        }
        return btIfTethered;
    }

    @Override
    protected Optional<String[]> getInterfaceTetherRegexs() {
        return Optional.fromNullable(connectivityManager.getTetherableBluetoothRegexs());
    }

    @Override
    protected void handleConflictIntentReceived(final Context context, final Intent intent)
            throws DeviceFeatureException {

        // Only tether-state changes rerun disable.
        if (intent.getAction().equals(ConnectivityManager.ACTION_TETHER_STATE_CHANGED)) {
            handleInternalDisable();
        }
    }

    @Override
    protected void handleInternalEnable() {
        // Restores only when the PAN proxy is connected and Bluetooth is tetherable; otherwise
        // nothing is turned back on.
        if (bluetoothPanProxy != null && isInterfaceTetherable()) {
            getLogger().debug("[%s] Restoring Bluetooth PAN function ..", TAG);
            bluetoothPanProxy.setBluetoothTethering(true);
        }
    }

    @Override
    protected void handleInternalDisable() throws DeviceFeatureException {

        if (isInterfaceTetherable()) {
            if (bluetoothPanProxy != null) {
                getLogger().info("[%s] Disabling Bluetooth tethering due to server policy ..", TAG);
                // Turns PAN tethering off, then disconnects peers, then untethers any interface
                // still matching.
                bluetoothPanProxy.setBluetoothTethering(false);
                tearDownPanConnections(bluetoothPanProxy);
            }

            // as a final step, we will break any existing BT interface, just to be sure
            if (isInterfaceCurrentlyTethered()) {
                super.handleInternalDisable();
            }
        } else {
            getLogger().error("[%s] Bluetooth is not tetherable ..", TAG);
        }
    }

    private static void tearDownPanConnections(BluetoothPan bluetoothPan) {
        // Disconnects each connected PAN device, but only while the proxy reports tethering on; a
        // null or empty device list does nothing.
        if (bluetoothPan != null && bluetoothPan.isTetheringOn()) {
            List<BluetoothDevice> connectedDevices = bluetoothPan.getConnectedDevices();
            if (connectedDevices != null && !connectedDevices.isEmpty()) {
                for (BluetoothDevice remoteDevice : connectedDevices) {
                    bluetoothPan.disconnect(remoteDevice);
                }
            }
        }
    }

}
