/*
 * Blocks Bluetooth pairing while a boolean policy is on. The adapter is looked up later on the
 * injected handler, and until that runs setFeatureState ignores every call. Once the adapter is
 * known, setFeatureState keeps the requested value in memory and either registers a receiver for
 * pairing-request and bond-state-changed broadcasts or unregisters it. The receiver checks the
 * stored state again and hands each broadcast to one of two handlers, which cancel a pending bond
 * or remove a fresh one. Each handler then arms a one-shot timer that removes the bond if it still
 * ended up bonded. Subclasses override the handlers, the toast text and the key name.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverActionHelper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * For enterprise 2.2 features.
 */
@Permissions({@Permission(id = Manifest.permission.BLUETOOTH, target = BluetoothAdapter.class),
        @Permission(id = Manifest.permission.BLUETOOTH_ADMIN, target = BluetoothAdapter.class)})
public class Enterprise22DisableBtPairingFeature extends BooleanBaseFeature {
    public static final String KEY = "DisableBTPairing";
    private static final String TAG = Enterprise22DisableBtPairingFeature.class.getSimpleName();
    // Delay in milliseconds before the follow-up bond check, so 3000 means three seconds.
    private static final int DELAYED_CHECK_TIMEOUT = 3000;

    // Both actions are handled only while isFeatureEnabled is true, so a broadcast that arrives
    // after the state turned false does nothing.
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                getLogger().debug("[%s] @pairingBroadcastReceiver, intent=%s", TAG, intent);

                if (isFeatureEnabled()) {
                    handleFeatureRestrictionAtBond(intent);
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
                getLogger().debug("[%s] @pairingBroadcastReceiver, intent=%s", TAG, intent);

                if (isFeatureEnabled()) {
                    handleFeatureRestrictionAtRequest(intent);
                }
            }
        }
    };

    private final BroadcastReceiverActionHelper receiverActionHelper;
    private final FeatureToaster toaster;
    // Written on the handler's thread and read from receiver and caller threads, hence volatile;
    // it is null until the posted task runs, or for good on a device without an adapter.
    private volatile BluetoothAdapter bluetoothAdapter;
    private final Context context;
    // Kept only in memory and false by default, so the restriction is inactive until
    // setFeatureState(true) runs with an adapter present.
    private boolean featureState;

    protected Enterprise22DisableBtPairingFeature(@NotNull Context context, @NotNull SettingsStorage settingsStorage,
                                                  @NotNull String featureKeyName, @NotNull FeatureToaster toaster,
                                                  @NotNull Handler handler, @NotNull Logger logger) {
        // The caller-chosen name is handed to createKey, which lets subclasses keep their own
        // stored value under the same logic.
        super(settingsStorage, createKey(featureKeyName), logger);

        Assert.notNull(toaster, "toaster parameter can't be null.");
        this.toaster = toaster;
        this.context = context;
        this.receiverActionHelper = new BroadcastReceiverActionHelper(context);

        // The lookup is posted rather than done inline, so the adapter becomes available only
        // after the handler's thread runs this task.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        });
    }

    @Inject
    public Enterprise22DisableBtPairingFeature(Context context, SettingsStorage settingsStorage, FeatureToaster toaster,
                                               Handler handler, Logger logger) {
        // The injected variant binds this class to the plain pairing key.
        this(context, settingsStorage, KEY, toaster, handler, logger);
    }

    protected BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    protected FeatureToaster getToaster() {
        return toaster;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(R.string.str_toast_disable_bt_pairing);
    }

    /**
     * Register system broadcast to listen for events.
     * BroadcastReceiver may access this in it's logic.
     */
    protected void registerContextReceiver(@NotNull String... actions) {
        receiverActionHelper.registerBroadcastReceiverWithActions(broadcastReceiver, actions);
    }

    // BroadcastReceiver may access this in it's logic.
    protected void unregisterContextReceiver() {
        receiverActionHelper.unregisterBroadcastReceiver();
    }

    @Override
    protected void setFeatureState(boolean expectedState) throws DeviceFeatureException {
        if (getBluetoothAdapter() != null) {
            // The state changes only when an adapter exists, which keeps it in step with whether
            // the receiver is registered.
            featureState = expectedState;
            getLogger().debug("[%s] Updated feature restriction state to %s", TAG, featureState);

            if (isFeatureEnabled()) {
                // - adding receiver to observe system intents - if it wasn't running it will boot up and start listening.
                registerContextReceiver(BluetoothDevice.ACTION_PAIRING_REQUEST, BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            } else {
                unregisterContextReceiver();
            }
        }
    }

    @Override
    public boolean isFeatureEnabled() {
        return featureState;
    }

    // cancel any outstanding bond process or dialog options - this will make sure that device won't pair. (as declined)
    protected static void cancelPairing(BluetoothDevice device) {
        if (device != null) {
            device.cancelBondProcess();
            device.setPairingConfirmation(false);
        }
    }

    protected static void removeOrCancelPairing(BluetoothDevice device, int bondState, int previousBondState) {
        // These literals equal BluetoothDevice.BOND_NONE, BOND_BONDING and BOND_BONDED.
        final int BOND_STATE_BONDING = 11;
        final int BOND_STATE_BONDED = 12;
        final int BOND_STATE_NONE = 10;

        // For example, 11 to 12 means a bond has just completed, so it is removed, while 10 to 11
        // means bonding has just started, so it is cancelled. Any other pair, such as 12 to 10,
        // does nothing.
        if (previousBondState == BOND_STATE_BONDING && bondState == BOND_STATE_BONDED) {
            // The bond removal can fail silently, so the delayed check below repeats it.
            device.removeBond();
            // async check if bond was removed
            asyncDelayedBondConflictCheck(device);
        } else if (previousBondState == BOND_STATE_NONE && bondState == BOND_STATE_BONDING) {
            // cancel any outstanding bond process or dialog options
            cancelPairing(device);
            // async check if bond was removed
            asyncDelayedBondConflictCheck(device);
        }
    }

    // Called only from the receiver while the restriction is on; unlike the subclass version, it
    // rejects every device.
    protected void handleFeatureRestrictionAtRequest(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        // featureState == enabled/true == restricted
        getLogger().debug("[%s] Disabling Bluetooth pairing request with %s due to server policy", TAG, device.getName());
        cancelPairing(device);
        asyncDelayedBondConflictCheck(device);
        getToaster().showRestrictionMessage(getToastMessage());
    }

    protected void handleFeatureRestrictionAtBond(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // A missing extra yields Integer.MIN_VALUE, which matches neither transition, so only the
        // toast is shown.
        final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
        final int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);

        // featureState == enabled/true == restricted
        getLogger().debug("[%s] Disabling Bluetooth bonding with %s due to server policy", TAG, device.getName());
        removeOrCancelPairing(device, bondState, previousBondState);
        getToaster().showRestrictionMessage(getToastMessage());
    }

    // Each call starts a new Timer, and its task runs once after DELAYED_CHECK_TIMEOUT on that
    // timer's thread. A null device, or one that is no longer bonded, is left alone.
    protected static void asyncDelayedBondConflictCheck(final BluetoothDevice bondedDevice) {
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                if (bondedDevice != null && bondedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    bondedDevice.removeBond();
                }
            }
        }, DELAYED_CHECK_TIMEOUT);
    }

    @Override
    public void rollback() throws DeviceFeatureException {
        // The receiver is dropped before the parent's rollback so that no pairing event is blocked
        // while the feature is being restored.
        unregisterContextReceiver();
        super.rollback();
    }
}
