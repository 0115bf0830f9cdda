/*
 * Blocks access to removable storage by unmounting all mounts through the SD card manager when
 * enabled, and remounting all of them when disabled. The enabled state lives only in
 * featureRestrictionState, which setFeatureState writes and isFeatureEnabled returns, so each new
 * instance starts as off. While enabled, a receiver for media mounted file: intents unmounts any
 * removable mount point that gets mounted and shows the restriction toast. Disabling or rollback
 * unregisters it.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverActionHelper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class Enterprise22DisableSdCardAccessFeature extends BooleanBaseFeature {

    private static final String TAG = Enterprise22DisableSdCardAccessFeature.class.getSimpleName();

    // Restriction state last applied by this feature
    private boolean featureRestrictionState;

    private final Context context;
    private final SdCardManager sdCardManager;
    private final FeatureToaster toaster;

    private final BroadcastReceiver broadcastReceiver;
    private final BroadcastReceiverActionHelper receiverActionHelper;

    /**
     * The settings key passed to the parent is DisableSDCard.
     */
    @Inject
    public Enterprise22DisableSdCardAccessFeature(@NotNull final Context context,
                                                  @NotNull final SdCardManager sdCardManager,
                                                  @NotNull final SettingsStorage settingsStorage,
                                                  @NotNull final FeatureToaster toaster,
                                                  @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableSDCard"), logger);

        this.context = context;
        this.sdCardManager = sdCardManager;
        this.toaster = toaster;
        this.broadcastReceiver = new MediaReceiver();
        this.receiverActionHelper = new BroadcastReceiverActionHelper(context);
    }

    @Override
    public boolean isFeatureEnabled() {
        return featureRestrictionState;
    }

    protected void registerContextReceiver(@NotNull final IntentFilter... intentFilters) {
        receiverActionHelper.registerBroadcastReceiverWithIntentFilters(broadcastReceiver, intentFilters);
    }

    protected void unregisterContextReceiver() {
        receiverActionHelper.unregisterBroadcastReceiver();
    }

    @Override
    protected void setFeatureState(final boolean shouldEnable) throws DeviceFeatureException {
        // Enabling requires removable mounts. When none are found, or the query fails, the check
        // throws, so the exception propagates and the recorded state is left unchanged.
        if (!verifyRemovalStoragePresent(shouldEnable)) {
            getLogger().error("[%s] Failed setting feature policy", TAG);
            return;
        }

        // The state is set before unmounting, so isFeatureEnabled below reports the new value.
        featureRestrictionState = shouldEnable;

        if (isFeatureEnabled()) {
            try {
                setSdCardAccessEnabled(false);
            } catch (DeviceFeatureException e) {
                // If unmounting fails, the recorded state is reset to false before rethrowing, so
                // the feature does not report a restriction it never applied and no receiver is
                // registered.
                featureRestrictionState = false;
                throw e;
            }

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addDataScheme("file");
            registerContextReceiver(intentFilter);

        } else {
            // The receiver is dropped first. Remount failures are only logged, because
            // setSdCardAccessEnabled rethrows only when unmounting.
            unregisterContextReceiver();
            setSdCardAccessEnabled(true);
        }

    }

    private boolean verifyRemovalStoragePresent(final boolean shouldEnable) throws DeviceFeatureException {
        try {
            // Only enabling needs removable mounts; with shouldEnable false the query is skipped
            // and the check passes. A failing query is reported the same way, as unsupported.
            if (shouldEnable && !sdCardManager.hasRemovalMounts()) {
                throw new DeviceFeatureException("DisableSDCard is not supported.");
            }
        } catch (SdCardException e) {
            throw new DeviceFeatureException("DisableSDCard is not supported.");
        }
        return true;
    }

    private void setSdCardAccessEnabled(final boolean shouldEnable) throws DeviceFeatureException {
        try {
            if (shouldEnable) {
                sdCardManager.mountAll();
            } else {
                sdCardManager.unmountAll();
            }
        } catch (SdCardException e) {
            getLogger().error("[%s][setSdCardAccessEnabled] failed operation {enable=%s}, err=%s", TAG, shouldEnable, e);
            // Only unmount failures are raised, so a failed remount is logged and the disable
            // still completes.
            if (!shouldEnable) {
                throw new DeviceFeatureException(e);
            }
        }
    }

    @Override
    public String getToastMessage() {
        return context.getString(R.string.str_toast_disable_sdcard_access);
    }

    /**
     * Unregistering before the parent rollback stops further media broadcasts from unmounting
     * storage during it.
     */
    @Override
    public void rollback() throws DeviceFeatureException {
        unregisterContextReceiver();
        super.rollback();
    }

    private final class MediaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            // Ignores broadcasts while the feature is off, and any broadcast whose data scheme is
            // not file.
            if (isFeatureEnabled() && intent.getScheme().equals("file")) {
                // The path of the intent's data URI names the mount point that was just mounted.
                final File mountPoint = new File(intent.getData().getPath());
                try {
                    // Non-removable mount points are left mounted.
                    if (sdCardManager.isMountRemovable(mountPoint)) {
                        getLogger().debug("[%s] Policy conflict detected, unmounting %s", TAG, mountPoint.toString());
                        sdCardManager.unmount(mountPoint, true);
                        // The toast is shown only after the unmount succeeds; a failure skips it
                        // and is logged instead.
                        toaster.showRestrictionMessage(getToastMessage());
                    }
                } catch (SdCardException e) {
                    getLogger().error("[%s] Failed unmounting external storage, err=%s", TAG, e);
                }
            }

        }
    }

}
