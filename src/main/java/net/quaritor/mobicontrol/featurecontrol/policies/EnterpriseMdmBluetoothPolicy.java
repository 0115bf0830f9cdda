/*
 * Applies the wireless policy to Bluetooth through the default BluetoothAdapter. The adapter is
 * looked up, and the state-change receiver registered, in a task posted to the injected handler.
 * Until that task runs the adapter is null, so isWirelessAdapterValid is false and
 * setFeatureEnabled throws. Only settled ON and OFF broadcasts go on to the base class conflict
 * check; transitional states are only logged.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * The Class EnterpriseMdmBluetoothPolicy.
 */
@Permissions({
        @Permission(id = "android.permission.BLUETOOTH", target = BluetoothAdapter.class),
        @Permission(id = "android.permission.BLUETOOTH_ADMIN", target = BluetoothAdapter.class)
})
public class EnterpriseMdmBluetoothPolicy extends BaseWirelessPolicy {
    private final PolicyParam bluetoothParam = new PolicyParam(PolicyParamEnum.POLICY_PARAM_BLUETOOTH);
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiverWrapper() {

        @Override
        public void onProcess(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Missing extras read as 0. That matches no BluetoothAdapter state constant, so it
                // logs as UNKNOWN and does not trigger the check.
                final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                int bluetoothStatePrevious = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);

                getLogger().info("Bluetooth state changed, current BT state=%s, previous BT state=%s",
                        bluetoothStateToString(bluetoothState), bluetoothStateToString(bluetoothStatePrevious));

                // Turning states are skipped, so a single switch-on leads to one conflict check,
                // at STATE_ON.
                if (bluetoothState == BluetoothAdapter.STATE_ON || bluetoothState == BluetoothAdapter.STATE_OFF) {
                    handleWirelessIntentReceive(context, bluetoothParam);
                }
            }
        }
    };

    // Null until the posted task runs, and it stays null on a device that has no Bluetooth
    // adapter.
    private BluetoothAdapter defaultBluetoothAdapter;

    // Converts an adapter state code to a label used only for logging. Any code outside the four
    // listed states gives UNKNOWN.
    private static String bluetoothStateToString(final int state) {
        String stateString = "UNKNOWN";
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                stateString = "OFF";
                break;

            case BluetoothAdapter.STATE_ON:
                stateString = "ON";
                break;

            case BluetoothAdapter.STATE_TURNING_OFF:
                stateString = "TURNING_OFF";
                break;

            case BluetoothAdapter.STATE_TURNING_ON:
                stateString = "TURNING_ON";
                break;

            default:
                break;
        }
        return stateString;
    }

    // -------------------------------------------------------------------------
    // CONSTRUCTOR
    // -------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param ctx     the ctx
     * @param log     the log
     * @param handler the handler
     * @param toaster the toaster
     */
    @Inject
    public EnterpriseMdmBluetoothPolicy(@NotNull final Context ctx, @NotNull final Logger log, @NotNull final Handler handler
            , @NotNull final FeatureToaster toaster) {
        super(ctx, log, handler, toaster);

        // The receiver is registered only when an adapter exists, so a device without Bluetooth
        // never delivers state broadcasts to this policy.
        handler.post(new Runnable() {
            @Override
            public void run() {
                defaultBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (defaultBluetoothAdapter != null) {
                    ctx.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                }
            }
        });
    }

    // -------------------------------------------------------------------------
    // PROTECTED METHODS
    // -------------------------------------------------------------------------
    @Override
    protected boolean setWirelessRadioEnabled(boolean enabled) {
        // Reached only through enableWirelessRadio. That runs either after setFeatureEnabled
        // checked isWirelessAdapterValid, or after the conflict handler saw isWirelessRadioEnabled
        // return true. Both checks need a non-null adapter.
        return (enabled) ? defaultBluetoothAdapter.enable() : defaultBluetoothAdapter.disable();
    }

    @Override
    protected boolean isWirelessRadioEnabled() {
        // A null adapter reads as off, so no conflict can be detected before the adapter is found.
        return (defaultBluetoothAdapter != null) && (defaultBluetoothAdapter.isEnabled());
    }

    @Override
    protected PolicyParam getParam() {
        return bluetoothParam;
    }

    @Override
    protected boolean isWirelessAdapterValid() {
        return defaultBluetoothAdapter != null;
    }
}
