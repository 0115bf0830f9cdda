/*
 * Decides card by card whether clearing is allowed before the device wipe. A card is cleared only
 * when it is removable, not mounted read-only, and in the mounted or USB-shared state. Emulated
 * and read-only storage is logged and skipped. Errors while reading a card's read-only flag or
 * state are logged and resolve to values that skip the card.
 */
package net.quaritor.mobicontrol.device;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.sdcard.SdCardState;
import net.quaritor.mobicontrol.util.FileUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Clears removable cards by deleting the entries of their mount points, recursively, before the device
 * wipe.
 */
public class DevicePolicyBasedDeviceWipeManager extends BaseGenericDeviceWipeManager {

    @Inject
    public DevicePolicyBasedDeviceWipeManager(
            @NotNull final Context context,
            @NotNull final AdminContext adminContext,
            @NotNull final DevicePolicyManager devicePolicyManager,
            @NotNull final ExecutionPipeline executionPipeline,
            @NotNull final SdCardManager sdCardManager,
            @Platform final int androidPlatform,
            @NotNull final EventJournal journal,
            @NotNull final Logger logger) {
        super(context, adminContext, devicePolicyManager, executionPipeline, sdCardManager, androidPlatform, journal, logger);
    }

    @Override
    protected void wipeExternalStorage(@NotNull final SdCardMount sdcard) {
        if (sdcard.isRemovable()) {
            if (isMountedReadOnly(sdcard)) {
                getLogger().warn("[%s][doWipeInternalAndExternalStorage] Storage '%s' is read only.",
                        getClass().getSimpleName(), sdcard.getMountPoint().getPath());
            } else {
                final SdCardState sdCardState = getSdCardState(sdcard);
                // Any other state, including SD_CARD_UNKNOWN after a failed read, leaves the card
                // untouched.
                if (sdCardState == SdCardState.SD_CARD_MOUNTED || sdCardState == SdCardState.SD_CARD_USB_SHARED) {
                    final File[] files = sdcard.getMountPoint().listFiles();
                    // listFiles returns null when the mount point can't be listed as a directory;
                    // in that case nothing is deleted.
                    if (files != null) {
                        for (final File file : files) {
                            // Only the entries under the mount point are deleted; the mount point
                            // itself stays.
                            FileUtils.deleteFileOrFolder(file);
                        }
                    }
                }
            }
        } else {
            getLogger().warn("[%s][doWipeInternalAndExternalStorage] Storage '%s' is emulated.",
                    getClass().getSimpleName(), sdcard.getMountPoint().getPath());
        }
    }

    private SdCardState getSdCardState(SdCardMount sdcard) {
        SdCardState sdCardState;
        try {
            sdCardState = sdcard.getState();
        } catch (SdCardException e) {
            getLogger().error("[%s][isMountedReadOnly] - ", getClass().getSimpleName(), e);
            // UNKNOWN matches neither accepted state, so the caller skips the card.
            sdCardState = SdCardState.SD_CARD_UNKNOWN;
        }
        return sdCardState;
    }

    private boolean isMountedReadOnly(SdCardMount sdcard) {
        // Starts as true, so a failed check counts as read-only and the card is not cleared.
        boolean mountedReadOnly = true;
        try {
            mountedReadOnly = sdcard.isMountedReadOnly();
        } catch (SdCardException e) {
            getLogger().error("[%s][isMountedReadOnly] - ", getClass().getSimpleName(), e);
        }
        return mountedReadOnly;
    }
}
