/*
 * Carries out wipes through DevicePolicyManager.wipeData. For a combined wipe it first clears each
 * mounted card through the subclass's wipeExternalStorage hook and then wipes data with the
 * external flag. When external wiping isn't allowed, it logs a warning and performs the
 * internal-only wipe instead.
 */
package net.quaritor.mobicontrol.device;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;

import org.jetbrains.annotations.NotNull;

public abstract class BaseGenericDeviceWipeManager extends BaseDeviceWipeManager {

    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public BaseGenericDeviceWipeManager(
            @NotNull final Context context,
            @NotNull final AdminContext adminContext,
            @NotNull final DevicePolicyManager devicePolicyManager,
            @NotNull final ExecutionPipeline executionPipeline,
            @NotNull final SdCardManager sdCardManager,
            @Platform final int androidPlatform,
            @NotNull final EventJournal journal,
            @NotNull final Logger logger) {
        super(context, sdCardManager, androidPlatform, journal, adminContext, executionPipeline, logger);
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    protected void doWipeInternalStorage() {
        devicePolicyManager.wipeData(WIPE_TYPE_INTERNAL_ONLY);
    }

    @Override
    protected void doWipeInternalAndExternalStorage() {
        if (canWipeExternalStorage()) {
            // Cards are cleared before wipeData, because wipeData resets the device and this loop
            // would then never run.
            for (SdCardMount sdcard : listMountedSdCard()) {
                wipeExternalStorage(sdcard);
            }
            getLogger().debug("[%s][doWipeInternalAndExternalStorage] Reset device and Wipe external storage.",
                    getClass().getSimpleName());
            // WIPE_TYPE_INTERNAL_EXTERNAL is passed directly as the wipeData flags value.
            devicePolicyManager.wipeData(WIPE_TYPE_INTERNAL_EXTERNAL);
        } else {
            getLogger().warn("[%s][doWipeInternalAndExternalStorage] Wipe external storage not supported.",
                    getClass().getSimpleName());
            getLogger().debug("[%s][doWipeInternalAndExternalStorage] Reset device.",
                    getClass().getSimpleName());
            devicePolicyManager.wipeData(WIPE_TYPE_INTERNAL_ONLY);
        }
    }

    private List<SdCardMount> listMountedSdCard() {
        List<SdCardMount> mounts;
        try {
            mounts = getSdCardManager().getMounts();
        } catch (SdCardException e) {
            getLogger().error("[%s][listMountedSdCard] Trying list all mounted SD cards.", getClass().getSimpleName(), e);
            // On failure an empty list is returned, so no card is cleared but the device wipe
            // still goes ahead.
            mounts = Collections.emptyList();
        }
        return mounts;
    }

    protected abstract void wipeExternalStorage(@NotNull final SdCardMount sdcard);
}
