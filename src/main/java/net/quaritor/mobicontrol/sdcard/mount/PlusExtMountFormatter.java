package net.quaritor.mobicontrol.sdcard.mount;

import android.content.Context;
import android.os.Handler;
import android.os.storage.IStorageManager;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardResult;
import net.quaritor.mobicontrol.sdcard.SdCardState;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class providing functionality to completely format volumes on device.
 */
@Permissions(@Permission(id = "android.permission.MOUNT_FORMAT_FILESYSTEMS", target = IStorageManager.class))
public class PlusExtMountFormatter {

    private final SdCardManager sdCardManager;
    private final Context context;
    private final Logger logger;
    private final Handler handler;
    private final PlusMountManager mountManager;

    /**
     * Constructor.
     *
     * @param context       application context instance.
     * @param sdCardManager Sd card manager instance.
     * @param logger        logger instance.
     * @param handler       handler instance.
     */
    @Inject
    public PlusExtMountFormatter(@NotNull final Context context, @NotNull final SdCardManager sdCardManager,
                                 @NotNull final Logger logger, @NotNull final Handler handler) {
        this.sdCardManager = sdCardManager;
        this.context = context;
        this.logger = logger;
        this.handler = handler;
        // Production instances build their own mount manager; the other constructor lets tests
        // supply one.
        mountManager = new PlusMountManager(context, sdCardManager);
    }

    /**
     * Constructor for tests.
     *
     * @param context       application context instance.
     * @param sdCardManager Sd card manager instance.
     * @param logger        logger instance.
     * @param handler       handler instance.
     * @param mountManager  mount manager instance.
     */
    @VisibleForTesting
    protected PlusExtMountFormatter(@NotNull final Context context, @NotNull final SdCardManager sdCardManager,
                                    @NotNull final Logger logger, @NotNull final Handler handler,
                                    @NotNull final PlusMountManager mountManager) {
        this.mountManager = mountManager;
        this.sdCardManager = sdCardManager;
        this.context = context;
        this.logger = logger;
        this.handler = handler;
    }

    /**
     * Formats given mount point path if it is a removable storage.
     *
     * @param mountPath     path to mount point.
     * @param displayHints  flag to indicate whether to show toast(s).
     * @param shouldRemount flag to indicate whether to mount the volume again after formatting.
     * @return true if format succeeded otherwise false.
     * @throws SdCardException if mount point is not removable or if mount points are not proper.
     */
    public boolean formatExternalStorage(@NotNull final String mountPath, final boolean displayHints, final boolean shouldRemount) throws SdCardException {
        logger.info("[PlusExtMountFormatter] Formatting volume {%s} ..", mountPath);
        boolean status;
        final File mountPoint = new File(mountPath);
        // A non-removable path throws instead of returning false, so callers must handle the
        // exception for this case.
        if (!sdCardManager.isMountRemovable(mountPoint)) {
            logger.error("[PlusExtMountFormatter] Mount path is not removal!");
            throw new SdCardException(context.getString(R.string.volume_reset_failed, mountPath));
        } else {
            status = doFormatInternal(displayHints, shouldRemount, mountPoint);
        }
        return status;
    }

    private boolean doFormatInternal(final boolean displayHints, final boolean shouldRemount, final File mountPoint) throws SdCardException {
        boolean result = false;
        boolean isMounted = false;

        final SdCardState mountState = sdCardManager.getSdCardState(mountPoint);
        // A USB-shared volume counts as mounted here, so it is unmounted before formatting and
        // remounted afterwards.
        final boolean wasMounted = (mountState == SdCardState.SD_CARD_MOUNTED) ||
                (mountState == SdCardState.SD_CARD_USB_SHARED);

        if (wasMounted) {
            showProgressHint(R.string.volume_unmounting, displayHints, mountPoint);
            // isMounted is true only if the volume is still mounted after the unmount attempt;
            // formatting is then skipped and false is returned.
            isMounted = (mountManager.unmountVolume(mountPoint) == SdCardState.SD_CARD_MOUNTED);
        }
        if (!isMounted) {
            logger.warn("[PlusExtMountFormatter] Formatting volume {%s} now ..", mountPoint.toString());
            showProgressHint(R.string.volume_formatting, displayHints, mountPoint);

            // Only SD_CARD_RESULT_SUCCEEDED counts as success; the returned result does not depend
            // on whether remounting works.
            if (sdCardManager.format(mountPoint) == SdCardResult.SD_CARD_RESULT_SUCCEEDED) {
                result = true;
            }

            // Only volumes that were mounted or shared before are remounted; one that started
            // unmounted stays unmounted after formatting.
            if (shouldRemount && wasMounted) {
                if (sdCardManager.getSdCardState(mountPoint) != SdCardState.SD_CARD_MOUNTED) {
                    showProgressHint(R.string.volume_mounting, displayHints, mountPoint);
                    mountManager.mountVolume(mountPoint);
                }
            }
        }
        return result;
    }

    /**
     * Hints are skipped entirely when displayHints is false; the mount path is the message's
     * format argument.
     */
    private void showProgressHint(final int stringResId, final boolean displayHints, final File mountPoint) {
        if (displayHints) {
            displayToast(context.getString(stringResId, mountPoint.toString()));
        }
    }

    private void displayToast(final String message) {
        // The toast is built on the handler's thread rather than the caller's, so hints can be
        // shown while formatting runs on a worker thread such as the pipeline's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
