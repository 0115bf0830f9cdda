/*
 * Enforces a ban on USB tethering. After the base class applies the state, it listens for USB
 * attach and USB state broadcasts, but only while the feature is on and the device reports USB
 * tether patterns. Any of those broadcasts, or a tether state change, turns USB tethering off and
 * switches the USB function to accessory. Lifting the ban switches an accessory-mode function back
 * to MTP, unless the stored DisableMassStorage setting is true. Whether USB can be tethered, and
 * whether it is tethered now, both come from the connectivity manager's USB tether regexes.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

@Permission(id = "android.permission.MANAGE_USB", target = UsbManager.class)
public class Enterprise40DisableUSBTetheringFeature extends BaseTetheringControlFeature {

    private static final String TAG = Enterprise40DisableUSBTetheringFeature.class.getSimpleName();

    /**
     * Feature name handed to the base constructor together with the connectivity service.
     */
    private static final String DISABLE_USB_TETHERING = "DisableUSBTethering";

    private final ConnectivityManager connectivityManager;
    private final UsbManager usbManager;

    @Inject
    public Enterprise40DisableUSBTetheringFeature(
            final Context context, final SettingsStorage storage, final Logger logger) {
        super(context, storage, DISABLE_USB_TETHERING,
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), logger);

        // The manager is read back from the base class and checked only after super has run, so a
        // missing connectivity service fails here with the Assert message.
        connectivityManager = getConnectivityManager();
        Assert.notNull(connectivityManager, "connectivityManager parameter can't be null.");

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Assert.notNull(usbManager, "usbManager parameter can't be null.");
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        super.setFeatureState(expectedState);
        // Registration depends on the state after super: when the feature is off or no USB regex
        // exists, the receiver is dropped, so enforcement stops.
        if (isFeatureEnabled() && isInterfaceTetherable()) {
            registerContextReceiver(
                    UsbManager.ACTION_USB_DEVICE_ATTACHED,
                    UsbManager.ACTION_USB_ACCESSORY_ATTACHED,
                    UsbManager.ACTION_USB_STATE);
        } else {
            unregisterContextReceiver();
        }
    }

    @Override
    protected void handleConflictIntentReceived(final Context context, final Intent intent) throws DeviceFeatureException {
        // Only these four actions lead to a disable; any other action is ignored.
        if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                || intent.getAction().equals(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
                || intent.getAction().equals(UsbManager.ACTION_USB_STATE)
                || intent.getAction().equals(ConnectivityManager.ACTION_TETHER_STATE_CHANGED)) {
            handleInternalDisable();
        }
    }

    @Override
    protected void handleInternalEnable() {
        if (isInterfaceTetherable()) {
            // A missing or non-boolean setting yields an absent Optional, which or(false) treats
            // as not applied.
            final boolean isMassStoragePolicyApplied = getSettingsStorage()
                    .getValue(StorageKey.forSectionAndKey("DeviceFeature", "DisableMassStorage"))
                    .getBoolean()
                    .or(false);
            getLogger().debug("[%s] Restoring USB function (if any required), isMassStoragePolicyApplied=%s ..", TAG,
                    isMassStoragePolicyApplied); //NLS_MUST_BE_SUPPRESSED

            // This only undoes the accessory switch made by handleInternalDisable, and only when
            // the function is currently accessory; with DisableMassStorage true, the device is
            // left in accessory rather than MTP.
            if (!isMassStoragePolicyApplied && usbManager.isFunctionEnabled(UsbManager.USB_FUNCTION_ACCESSORY)) {
                usbManager.setCurrentFunction(UsbManager.USB_FUNCTION_MTP, true);
                getLogger().debug("[%s] Restored USB function to MTP", TAG);
            }
        }
    }

    @Override
    protected void handleInternalDisable() throws DeviceFeatureException {
        if (isInterfaceTetherable()) {
            getLogger().info("[%s] Disabling USB tethering due to server policy, isInterfaceCurrentlyTethered=%s ..", TAG,
                    isInterfaceCurrentlyTethered());
            // Tethering is turned off first, and then the USB function is forced to accessory.
            connectivityManager.setUsbTethering(false);
            usbManager.setCurrentFunction(UsbManager.USB_FUNCTION_ACCESSORY, false);

            getLogger().debug("[%s] USB function set to accessory mode", TAG);

            // The check runs again after the switch, so the base disable runs only if a tethered
            // interface still matches the USB regexes.
            if (isInterfaceCurrentlyTethered()) {
                super.handleInternalDisable();
            }
        } else {
            getLogger().error("[%s] USB is not tetherable ..", TAG);
        }
    }

    @Override
    protected boolean isInterfaceTetherable() {
        final Optional<String[]> usbRegexs = getInterfaceTetherRegexs();
        // A null array from the service becomes absent, and an empty array also counts as not
        // tetherable.
        return (usbRegexs.isPresent() && (usbRegexs.get().length > 0));
    }

    @Override
    protected boolean isInterfaceCurrentlyTethered() {
        boolean tethered = false;
        if (isInterfaceTetherable()) {
            final String usbIface = findIface(connectivityManager.getTetheredIfaces(), getInterfaceTetherRegexs().get());
            // A null or empty name from findIface means no tethered interface matched the USB
            // regexes.
            tethered = (usbIface != null) && (!usbIface.isEmpty());
        }
        return tethered;
    }

    @Override
    protected Optional<String[]> getInterfaceTetherRegexs() {
        return Optional.fromNullable(connectivityManager.getTetherableUsbRegexs());
    }

}
