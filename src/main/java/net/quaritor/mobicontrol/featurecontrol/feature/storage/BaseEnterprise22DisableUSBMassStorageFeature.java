/*
 * Base for features that control USB mass storage. It writes the secure USB mass storage setting
 * and tells the SD card manager to start or stop USB sharing. The parent class drives
 * setPreferenceEnabled and isPreferenceEnabled. After each state change, setFeatureState registers
 * one broadcast receiver for media mounted and shared intents while isFeatureEnabled is true, and
 * unregisters it otherwise. A matching broadcast received while enabled runs
 * onHandlePolicyConflict, which forces the setting to 0, stops sharing and shows a restriction
 * toast. Subclasses extend isUsbShareActive, setEnabledUsbShare and the receiver registration.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings.Secure;
import android.provider.Settings.SettingNotFoundException;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverActionHelper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.featurecontrol.SettingsPreferenceBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

@Permission(id = Manifest.permission.WRITE_SECURE_SETTINGS, target = Secure.class)
public abstract class BaseEnterprise22DisableUSBMassStorageFeature extends SettingsPreferenceBaseFeature {

    /**
     * Key name that both concrete subclasses shown pass to this constructor.
     */
    protected static final String DISABLE_MASS_STORAGE = "DisableMassStorage";

    private final FeatureToaster toaster;
    private final Context context;
    private final SdCardManager sdCardManager;
    private final BroadcastReceiver broadcastReceiver;
    private final BroadcastReceiverActionHelper receiverActionHelper;

    public BaseEnterprise22DisableUSBMassStorageFeature(@NotNull final Context context,
                                                        @NotNull final SettingsStorage settingsStorage,
                                                        @NotNull final String featureKeyName,
                                                        @NotNull final SdCardManager sdCardManager,
                                                        @NotNull final FeatureToaster toaster,
                                                        @NotNull final Logger logger) {
        super(context, settingsStorage, featureKeyName, toaster, logger, true);

        // Only sdCardManager is checked here; every start, stop and status query for USB sharing
        // goes through it.
        Assert.notNull(sdCardManager, "sdCardManager parameter can't be null.");

        this.toaster = toaster;
        this.context = context;
        this.sdCardManager = sdCardManager;
        // A single receiver instance is kept for the feature's lifetime, so each register and
        // unregister through the helper refers to the same object.
        this.broadcastReceiver = new UsbMediaReceiver();
        this.receiverActionHelper = new BroadcastReceiverActionHelper(context);
    }

    /**
     * The tag comes from the runtime class, so log lines from a subclass carry the subclass name.
     */
    protected String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected Context getContext() {
        return context;
    }

    protected FeatureToaster getToaster() {
        return toaster;
    }

    @Override
    protected void setPreferenceEnabled(final Context ctx, boolean enabled) {
        // Stored as 1 or 0; isPreferenceEnabled treats any value above 0 as enabled.
        Secure.putInt(ctx.getContentResolver(), Secure.USB_MASS_STORAGE_ENABLED, enabled ? 1 : 0);
        getLogger().info("[%s] [setPreferenceEnabled] - enabled=%s", getTag(), String.valueOf(enabled));
        // Besides the setting, the SD card manager is told to start or stop sharing. A failure
        // there is only logged, so the written setting stays even if sharing did not change.
        setEnabledUsbShare(enabled);
    }

    @Override
    protected boolean isPreferenceEnabled(final Context ctx) {
        // This default is always overwritten, either by the value read or by false in the catch.
        boolean enabled = true;
        try {
            // getInt without a default throws SettingNotFoundException when the key is absent. For
            // example, a stored 1 yields true and a stored 0 yields false.
            final int isEnabledCurrent = Secure.getInt(ctx.getContentResolver(), Secure.USB_MASS_STORAGE_ENABLED);
            enabled = isEnabledCurrent > 0;
        } catch (SettingNotFoundException e) {
            getLogger().error("[%s] [isPreferenceEnabled] - err, e=%s", getTag(), e.getMessage());
            enabled = false; // in case key is not found, assume its not enabled.
        }
        return enabled;
    }

    /**
     * Both overloads register the same UsbMediaReceiver through the helper. This class uses the
     * IntentFilter overload and the 4.0 subclass uses the action overload.
     */
    protected void registerContextReceiver(@NotNull final String... actions) {
        receiverActionHelper.registerBroadcastReceiverWithActions(broadcastReceiver, actions);
    }

    protected void registerContextReceiver(@NotNull final IntentFilter... intentFilters) {
        receiverActionHelper.registerBroadcastReceiverWithIntentFilters(broadcastReceiver, intentFilters);
    }

    /**
     * Called when the feature turns off and on rollback.
     */
    protected void unregisterContextReceiver() {
        receiverActionHelper.unregisterBroadcastReceiver();
    }

    @Override
    protected void setFeatureState(boolean shouldEnable) throws DeviceFeatureException {
        // The parent call runs first, and the receiver decision below is made from
        // isFeatureEnabled afterwards rather than from shouldEnable.
        super.setFeatureState(shouldEnable);

        if (isFeatureEnabled()) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
            // Media intents carry a file: data URI for the mount point. An IntentFilter without a
            // data scheme does not match intents that have data, so the scheme is required for the
            // receiver to fire.
            intentFilter.addDataScheme("file");
            registerContextReceiver(intentFilter);
        } else {
            unregisterContextReceiver();
        }
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(R.string.str_toast_disable_mass_storage);
    }

    /**
     * SD card manager failures are logged as warnings and swallowed, so callers carry on whether
     * or not sharing actually changed.
     */
    protected void setEnabledUsbShare(boolean enabled) {
        try {
            if (enabled) {
                getLogger().debug("[%s] Enabling USB share ..", getTag());
                sdCardManager.enableUsbShare();
            } else {
                getLogger().debug("[%s] Disabling USB share ..", getTag());
                sdCardManager.disableUsbShare();
            }
        } catch (SdCardException e) {
            getLogger().warn("[%s] Failed USB share operation, err=%s", getTag(), e);
        }
    }

    protected void onHandlePolicyConflict(final Context ctx, final Intent intent) {
        getLogger().debug("[%s][onHandlePolicyConflict] intent=%s", getTag(), intent);
        // The setting is rewritten only when it reads as on or sharing is active. Sharing is
        // stopped and the toast shown every time this runs.
        if (isPreferenceEnabled(ctx) || isUsbShareActive()) {
            Secure.putInt(ctx.getContentResolver(), Secure.USB_MASS_STORAGE_ENABLED, 0);
            getLogger().info("[%s] [setPreferenceEnabled] - enabled=%s", getTag(), String.valueOf(false));
        }
        setEnabledUsbShare(false);
        getToaster().showRestrictionMessage(getToastMessage());
    }

    /**
     * A failing status query counts as not connected, so the conflict check then rests on the
     * setting alone.
     */
    protected boolean isUsbShareActive() {
        boolean connected = false;
        try {
            connected = sdCardManager.isUsbShareConnected();
        } catch (SdCardException e) {
            // ignore
        }
        return connected;
    }

    @Override
    public void rollback() throws DeviceFeatureException {
        // The receiver is unregistered first, so a media broadcast arriving during the parent
        // rollback no longer reaches onHandlePolicyConflict.
        unregisterContextReceiver();
        super.rollback();
    }

    /**
     * Checks isFeatureEnabled on each broadcast, so a broadcast delivered while the feature is off
     * is ignored even if the receiver is still registered.
     */
    private final class UsbMediaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            if (isFeatureEnabled()) {
                getLogger().debug("[%s] @usbReceiver, USB state changed recv'ed {intent=%s}", getTag(), intent);
                onHandlePolicyConflict(ctx, intent);
            }
        }

    }
}
