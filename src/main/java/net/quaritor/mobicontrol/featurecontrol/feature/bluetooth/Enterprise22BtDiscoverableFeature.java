package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.time.Duration;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.BaseDeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverActionHelper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

/**
 * For enterprise 2.2 features.
 * Controls bluetooth to be limited discoverable, always is discoverable or force disable discoverable mode.
 */
@Permissions({@Permission(id = Manifest.permission.BLUETOOTH, target = BluetoothAdapter.class),
        @Permission(id = Manifest.permission.BLUETOOTH_ADMIN, target = BluetoothAdapter.class)})
public class Enterprise22BtDiscoverableFeature extends BaseDeviceFeature {
    // Mode currently applied by this instance. DISCOVERABLE_ALWAYS is the unrestricted default and
    // the only mode in which apply unregisters the receiver.
    protected enum BtDiscoverableMode {
        DISCOVERABLE_LIMITED,
        DISCOVERABLE_ALWAYS,
        DISCOVERABLE_DISABLED
    }

    private static final String TAG = Enterprise22BtDiscoverableFeature.class.getSimpleName();

    private static final String DEVICE_FEATURE_SECTION = "DeviceFeature";
    public static final String KEY_LIMITED = "DisableBTLimitedDiscoverableMode";
    private static final StorageKey STORAGE_KEY_LIMITED = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, KEY_LIMITED);
    public static final String KEY_DISABLED = "DisableBTDiscoverable";
    private static final StorageKey STORAGE_KEY_DISABLED = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, KEY_DISABLED);


    // Discoverable timeout used for restores until the handler reads the adapter's own value; a
    // non-negative value read there replaces it as is.
    private static final int DEFAULT_VISIBILITY_TIMEOUT = 120;
    // Timer values are in milliseconds: the first check runs 2000 ms after apply, then one runs
    // every 6000 ms.
    private static final int LIMITED_VISIBILITY_TIMER_TIMEOUT = 6000;
    private static final int LIMITED_VISIBILITY_TIMER_DELAY = 2000;

    private final SettingsStorage settingsStorage;
    private final BroadcastReceiverActionHelper receiverActionHelper;
    private final FeatureToaster toaster;
    // Written on the handler's thread and read from apply and timer threads, hence volatile. Null
    // until the posted runnable runs, or when the device has no adapter.
    private volatile BluetoothAdapter bluetoothAdapter;
    private final Context context;
    private final Logger logger;
    private Enterprise22BtDiscoverableReceiver broadcastReceiver;
    private Timer limitedVisibilityTimer;

    // hold initial state
    private int initialDefaultTimeout;
    // Changes only in applyLimitedInternal, applyDisabledInternal and rollbackInternal, all
    // reached with a non-null adapter. While the adapter is null it stays DISCOVERABLE_ALWAYS, so
    // apply only unregisters.
    private BtDiscoverableMode featureState;

    @Inject
    public Enterprise22BtDiscoverableFeature(@NotNull Context context, @NotNull SettingsStorage settingsStorage,
                                             @NotNull FeatureToaster toaster, @NotNull Handler handler, @NotNull Logger logger) {
        this.toaster = toaster;
        this.settingsStorage = settingsStorage;
        this.logger = logger;
        this.context = context;
        this.receiverActionHelper = new BroadcastReceiverActionHelper(context);

        // default initial state
        this.initialDefaultTimeout = DEFAULT_VISIBILITY_TIMEOUT;
        this.featureState = BtDiscoverableMode.DISCOVERABLE_ALWAYS;

        // The adapter, its initial timeout and the receiver are set later on the handler's thread.
        // Apply calls made before that skip every Bluetooth change.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    final int timeout = discoverableTimeout();
                    if (timeout >= 0) {
                        initialDefaultTimeout = timeout;
                    }
                    broadcastReceiver = new Enterprise22BtDiscoverableReceiver(Enterprise22BtDiscoverableFeature.this);
                }
            }
        });
    }

    /**
     * The discoverable timeout in seconds; -1 while the adapter is off and has none.
     */
    private int discoverableTimeout() {
        final Duration timeout = bluetoothAdapter.getDiscoverableTimeout();
        return timeout == null ? -1 : (int) timeout.getSeconds();
    }

    protected BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    // BroadcastReceiver may include this method in it's logic, thus it will need access here.
    protected Logger getLogger() {
        return logger;
    }

    // BroadcastReceiver may include this method in it's logic, thus it will need access here.
    protected int getInitialDefaultTimeout() {
        return initialDefaultTimeout;
    }

    // BroadcastReceiver may access this in it's logic.
    protected FeatureToaster getToaster() {
        return toaster;
    }

    // BroadcastReceiver may include this method in it's logic, thus it will need access here.
    protected BtDiscoverableMode getFeatureState() {
        return featureState;
    }

    // BroadcastReceiver may include this method in it's logic, thus it will need access here.
    protected boolean isDisabledFeatureOnStorage() {
        // A missing stored value counts as false.
        return settingsStorage.getValue(STORAGE_KEY_DISABLED).getBoolean().or(false);
    }

    // BroadcastReceiver may include this method in it's logic, thus it will need access here.
    protected boolean isLimitedFeatureOnStorage() {
        return settingsStorage.getValue(STORAGE_KEY_LIMITED).getBoolean().or(false);
    }

    // BroadcastReceiver may access this in it's logic.
    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(KEY_DISABLED, KEY_LIMITED);
    }

    // BroadcastReceiver may access this in it's logic.
    protected String getToastMessage() {
        return context.getString(R.string.str_toast_disable_bt_discovery_changes);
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
    public void apply() throws DeviceFeatureException {
        if (bluetoothAdapter != null) {
            logger.debug("[DFC] [%s][apply] - disabled_storage=%s, limited_storage=%s, feature_mode=%s", TAG,
                    isDisabledFeatureOnStorage(), isLimitedFeatureOnStorage(), getFeatureState());

            // if this class holds standing timer, cancel it.
            if (limitedVisibilityTimer != null) {
                // Cancelled before a mode is chosen, so limited-mode checks stop once disabled or
                // rollback takes over, and at most one timer exists at a time.
                limitedVisibilityTimer.cancel();
                limitedVisibilityTimer = null;
            }

            /** BtDiscoverableMode of selection:
             *      - DISCOVERABLE_DISABLED - this is the highest
             *      - DISCOVERABLE_LIMITED  - this comes second
             *      - DISCOVERABLE_ALWAYS   - this comes third but this will be removed when feature will be rolled back anyways
             * */

            // apply BT_DISABLED feature first.
            if (isDisabledFeatureOnStorage()) {
                applyDisabledInternal();
            }
            // override with BT_LIMITED feature, if it ever exists.
            else if (isLimitedFeatureOnStorage()) {
                applyLimitedInternal();
            }
            // handling the rollback for DISCOVERABLE_ALWAYS, being default value when initialized and also when actual rollback happen.
            else if (isWipeNeeded()) {
                rollbackInternal();
            }
        }

        // That's it - adding receiver to observe system intents
        // - if it wasn't running it will boot up and start listening.
        // - all previous statement will be made irrelevant when always discoverable is set.
        if (getFeatureState() == BtDiscoverableMode.DISCOVERABLE_ALWAYS) {
            unregisterContextReceiver();
        } else {
            registerContextReceiver(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        }
    }

    @Override
    public void rollback() throws DeviceFeatureException {
        unregisterContextReceiver();
        super.rollback();
    }

    @Override
    protected boolean isWipeNeeded() {
        // True while a restriction is in force. Apply then restores DISCOVERABLE_ALWAYS when both
        // stored keys are false.
        return featureState != BtDiscoverableMode.DISCOVERABLE_ALWAYS;
    }

    @Override
    protected void rollbackInternal() throws DeviceFeatureException {
        if (bluetoothAdapter != null) {
            logger.info("[DFC] wiping " + getKeys() + " to " + BtDiscoverableMode.DISCOVERABLE_ALWAYS);
            featureState = BtDiscoverableMode.DISCOVERABLE_ALWAYS;
            // Restores the timeout read at start-up, or 120 if it was never read. The scan mode
            // itself is left as it is.
            bluetoothAdapter.setDiscoverableTimeout(Duration.ofSeconds(initialDefaultTimeout));
        }
    }

    private void applyLimitedInternal() {
        // Re-applying while already limited does nothing, so no second timer is started.
        if (getFeatureState() != BtDiscoverableMode.DISCOVERABLE_LIMITED) {
            featureState = BtDiscoverableMode.DISCOVERABLE_LIMITED;
            logger.info("[DFC] applying " + getKeys() + " to " + featureState);

            // scenario #1: switch to discoverable mode with the current discoverable timeout
            //          OR
            // scenario #2: It may be already discoverable without any discoverable timeout. In such case:
            //     1. switch to connectable only, with the initial discoverable timeout.
            //     2. start a timer which at an interval checks again for discoverable mode without timeout.

            // current visibility timeout
            int currentVisibilityTimeout = discoverableTimeout();

            // A zero timeout in discoverable mode keeps the device visible with no end. The device
            // is dropped to connectable and the stored timeout reset to the initial value.
            if (bluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE && currentVisibilityTimeout == 0) {
                // go round about to set value and clear 'DiscoverableTimeout'
                handleUpdateScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, initialDefaultTimeout);
            }
            // scenario #1
            else {
                // immediately returns to limited visibility.
                handleUpdateScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, discoverableTimeout());
            }

            // start timer in 2sec and repeat check every 6sec to keep it limited discovery mode
            limitedVisibilityTimer = new Timer();
            limitedVisibilityTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // State is checked again because the timer thread can run after apply switched
                    // modes. Only an unlimited discoverable state that appeared since is reverted.
                    if (getFeatureState() == BtDiscoverableMode.DISCOVERABLE_LIMITED &&
                            discoverableTimeout() == 0 &&
                            bluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                        // go round about to set value and clear 'DiscoverableTimeout'
                        handleUpdateScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, initialDefaultTimeout);
                    }
                }
            }, LIMITED_VISIBILITY_TIMER_DELAY, LIMITED_VISIBILITY_TIMER_TIMEOUT);
        }
    }

    private void applyDisabledInternal() {
        if (getFeatureState() != BtDiscoverableMode.DISCOVERABLE_DISABLED) {
            featureState = BtDiscoverableMode.DISCOVERABLE_DISABLED;
            logger.info("[DFC] applying " + getKeys() + " to " + featureState);

            // -1 is not a positive duration, so only the scan mode is set. Discovery in progress
            // is cancelled first because the mode is connectable.
            handleUpdateScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, -1);
        }
    }

    // Durations above zero set both the stored timeout and the scan mode; zero or negative values
    // change the scan mode only. A SecurityException is logged, not thrown, so apply continues.
    protected void handleUpdateScanMode(int scanMode, int visibilityDuration) {
        try {
            // cancel discovery first if enabled.
            if (scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE && bluetoothAdapter.isDiscovering()) {
                logger.debug("[%s] Cancelling active discovery scan ..", TAG);
                bluetoothAdapter.cancelDiscovery();
            }

            if (visibilityDuration > 0) {
                bluetoothAdapter.setDiscoverableTimeout(Duration.ofSeconds(visibilityDuration));
                bluetoothAdapter.setScanMode(scanMode);
            } else {
                // no duration given: only the scan mode is changed.
                bluetoothAdapter.setScanMode(scanMode);
            }
        } catch (SecurityException se) {
            logger.warn("[%s] Security error encountered in changing scan mode: %s\tcurrent scan mode=%s",
                    TAG, se, bluetoothAdapter.getScanMode());
        }
    }

}
