/*
 * Extends the pairing restriction so that it acts only on devices whose Bluetooth class reports a
 * major class equal to COMPUTER_DESKTOP, COMPUTER_LAPTOP or COMPUTER_UNCATEGORIZED. When the
 * restriction is switched on, matching bonded devices are unbonded first, and then the parent
 * records the state and registers for pairing-request and bond-state broadcasts. The parent's
 * receiver routes those broadcasts to the two handlers overridden here. Each handler cancels or
 * removes the pairing and shows a toast, but only for a matching device, so pairing with other
 * devices stays allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class Enterprise22DisableBtDesktopConnectivityFeature extends Enterprise22DisableBtPairingFeature {
    public static final String DESKTOP_CONNECTIVITY_KEY = "DisableBTDesktopConnectivity";

    private static final String TAG = Enterprise22DisableBtDesktopConnectivityFeature.class.getSimpleName();

    @Inject
    public Enterprise22DisableBtDesktopConnectivityFeature(Context context, SettingsStorage settingsStorage, FeatureToaster toaster,
                                                           Handler handler, Logger logger) {
        // Passing DESKTOP_CONNECTIVITY_KEY instead of the parent's KEY makes this restriction read
        // and store its on/off value separately from the plain pairing restriction.
        super(context, settingsStorage, DESKTOP_CONNECTIVITY_KEY, toaster, handler, logger);
    }

    @Override
    protected void setFeatureState(boolean expectedState) throws DeviceFeatureException {
        // Until the handler-posted lookup has set the adapter, existing bonds are left alone.
        if (getBluetoothAdapter() != null) {
            // Override this to trigger remove all BT desktop paired devices when
            // feature is being set with true (or applied)
            if (expectedState) {
                // Existing bonds are removed only when turning the restriction on; turning it off
                // leaves every bond as it is.
                final List<BluetoothDevice> pairedDesktops = listAllDesktopBondedDevices();
                if (pairedDesktops != null && !pairedDesktops.isEmpty()) {
                    for (BluetoothDevice pairedDesktop : pairedDesktops) {
                        pairedDesktop.removeBond();
                    }
                }
            }
        }
        // Always delegated, even without an adapter; the parent then changes nothing, so the state
        // is not recorded and no receiver is registered.
        super.setFeatureState(expectedState);
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(R.string.str_toast_disable_bt_desktop_connectivity);
    }

    @Override
    protected void handleFeatureRestrictionAtRequest(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        getLogger().debug("[%s] handleFeatureRestrictionAtRequest, major COD=%s", TAG, device.getBluetoothClass().getMajorDeviceClass());
        // Devices whose major class matches none of the three constants fall through untouched,
        // and no toast is shown.
        if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_DESKTOP ||
                device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP ||
                device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_UNCATEGORIZED) {
            getLogger().debug("[%s] Disabling Bluetooth pairing request with %s due to server policy", TAG, device.getName());
            // Cancelling alone may not win the race with the stack, so a check three seconds later
            // removes the bond if it still completed.
            cancelPairing(device);
            asyncDelayedBondConflictCheck(device);
            getToaster().showRestrictionMessage(getToastMessage());
        }
    }

    @Override
    protected void handleFeatureRestrictionAtBond(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        getLogger().debug("[%s] handleFeatureRestrictionAtBond, major COD=%s", TAG, device.getBluetoothClass().getMajorDeviceClass());
        if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_DESKTOP ||
                device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP ||
                device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_UNCATEGORIZED) {
            // Integer.MIN_VALUE stands for a missing extra; it matches no transition in
            // removeOrCancelPairing, so nothing is removed, yet the toast below is still shown.
            final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
            final int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);

            getLogger().debug("[%s] Disabling Bluetooth bonding with %s due to server policy", TAG, device.getName());
            removeOrCancelPairing(device, bondState, previousBondState);
            getToaster().showRestrictionMessage(getToastMessage());
        }
    }

    /**
     * Builds a fresh list from the adapter's current bonded set using the same class test as the
     * handlers, so it is empty rather than null when nothing matches.
     */
    private List<BluetoothDevice> listAllDesktopBondedDevices() {
        List<BluetoothDevice> pairedDesktops = new LinkedList<BluetoothDevice>();

        final Set<BluetoothDevice> bondedDevices = getBluetoothAdapter().getBondedDevices();
        for (final BluetoothDevice bondedDevice : bondedDevices) {
            if (bondedDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_DESKTOP ||
                    bondedDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP ||
                    bondedDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.COMPUTER_UNCATEGORIZED) {
                pairedDesktops.add(bondedDevice);
            }
        }
        return pairedDesktops;
    }
}
