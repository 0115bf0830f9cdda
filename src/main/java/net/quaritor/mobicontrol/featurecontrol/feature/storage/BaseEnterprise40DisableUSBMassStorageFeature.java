/*
 * Extends the 2.2 mass storage feature with UsbManager handling. Sharing also counts as active
 * when the mass storage, MTP or PTP USB function is enabled, and turning sharing on or off also
 * switches the current USB function. When the feature is enabled, it additionally asks the helper
 * to register the shared receiver for USB state and device or accessory attach actions, after the
 * parent has registered its media filter.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.Manifest;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.provider.Settings.Secure;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

@Permissions({
        @Permission(id = Manifest.permission.WRITE_SECURE_SETTINGS, target = Secure.class),
        @Permission(id = "android.permission.MANAGE_USB", target = UsbManager.class)
})
public abstract class BaseEnterprise40DisableUSBMassStorageFeature extends BaseEnterprise22DisableUSBMassStorageFeature {

    /** The platform's name of the USB mass storage function, no longer among its constants. */
    private static final String USB_FUNCTION_MASS_STORAGE = "mass_storage";

    private final UsbManager usbManager;

    @Inject
    public BaseEnterprise40DisableUSBMassStorageFeature(final Context context,
            final SettingsStorage settingsStorage,
            final String featureKeyName,
            final SdCardManager sdCardManager,
            final FeatureToaster toaster,
            final Logger logger) {
        super(context, settingsStorage, featureKeyName, sdCardManager, toaster, logger);

        Assert.notNull(sdCardManager, "sdCardManager parameter can't be null.");
        Assert.notNull(context, "context parameter can't be null.");

        // Checked right after lookup, since isUsbShareActive and setEnabledUsbShare call the
        // manager without further null checks.
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Assert.notNull(usbManager, "usbManager parameter can't be null.");
    }

    @Override
    protected void setFeatureState(boolean expectedState) throws DeviceFeatureException {
        // The parent call applies the state and registers or unregisters the media filter. This
        // override only adds the USB actions when the feature is enabled; the off case relies on
        // the parent's unregister.
        super.setFeatureState(expectedState);

        if (isFeatureEnabled()) {
            registerContextReceiver(UsbManager.ACTION_USB_STATE,
                    UsbManager.ACTION_USB_DEVICE_ATTACHED,
                    UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        }
    }

    @Override
    protected boolean isUsbShareActive() {
        // Short-circuits: the SD card manager status is checked first, then each USB function in
        // turn, and any one being on counts. For example, MTP alone makes onHandlePolicyConflict
        // rewrite the setting to 0.
        return super.isUsbShareActive() ||
                usbManager.isFunctionEnabled(USB_FUNCTION_MASS_STORAGE) ||
                usbManager.isFunctionEnabled(UsbManager.USB_FUNCTION_MTP) ||
                usbManager.isFunctionEnabled(UsbManager.USB_FUNCTION_PTP);
    }

    @Override
    protected void setEnabledUsbShare(final boolean enabled) {
        // The SD card manager call runs first and swallows its own failures, so the UsbManager
        // switch below runs either way.
        super.setEnabledUsbShare(enabled);

        if (enabled) {
            usbManager.setCurrentFunction(USB_FUNCTION_MASS_STORAGE, true);
        } else {
            // Disabling sets the accessory function as current instead of mass storage; the true
            // flag is passed straight to setCurrentFunction.
            usbManager.setCurrentFunction(UsbManager.USB_FUNCTION_ACCESSORY, true);
        }
    }
}
