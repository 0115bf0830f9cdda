package net.quaritor.mobicontrol.sdcard.mount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.storage.IStorageManager;

import java.io.File;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardState;

import org.jetbrains.annotations.NotNull;

/**
 * Mount manager utility class.
 */
@Permissions(@Permission(id = "android.permission.MOUNT_UNMOUNT_FILESYSTEMS", target = IStorageManager.class))
class PlusMountManager {

    /**
     * A separate lock means waiting releases only this lock while the instance monitor stays held,
     * so mount and unmount calls on one instance never overlap, even during the wait.
     */
    private final Object mediaMountLock = new Object();
    /**
     * At most 10 * 1000 = 10,000 ms, ten seconds, is waited per operation.
     */
    private static final int SYNC_WAIT_TIMEOUT = 10 * 1000;

    private final SdCardManager sdCardManager;
    private final Context context;

    /**
     * Constructor.
     *
     * @param context       application context instance.
     * @param sdCardManager sd card manager instance.
     */
    protected PlusMountManager(@NotNull final Context context, @NotNull final SdCardManager sdCardManager) {
        this.sdCardManager = sdCardManager;
        this.context = context;
    }

    /**
     * Unmounts given path if mounted or shared and returns current mount state.
     *
     * @param mountPoint mount point to unmount
     * @return current state of mount point.
     * @throws SdCardException if error occurs during an unmount operation.
     */
    synchronized SdCardState unmountVolume(@NotNull final File mountPoint) throws SdCardException {
        // Only a mounted or USB-shared volume is unmounted; any other state is returned unchanged.
        SdCardState status = sdCardManager.getSdCardState(mountPoint);
        if ((status == SdCardState.SD_CARD_MOUNTED) ||
                (status == SdCardState.SD_CARD_USB_SHARED)) {
            final BroadcastReceiver receiver = registerMediaReceiver(new String[]{
                    Intent.ACTION_MEDIA_UNMOUNTED,
                    Intent.ACTION_MEDIA_REMOVED
            });
            sdCardManager.unmount(mountPoint, true);
            // The wait ends on the first matching broadcast or the timeout; the state is read
            // again afterwards, so the returned state, not the wait, shows whether the call took
            // effect.
            if (sdCardManager.getSdCardState(mountPoint) != SdCardState.SD_CARD_UNMOUNTED) {
                waitForActionCompletion();
            }
            context.unregisterReceiver(receiver);
            status = sdCardManager.getSdCardState(mountPoint);
        }
        return status;
    }

    /**
     * Mounts given path if not already mounted.
     *
     * @param mountPoint mount point to mount
     * @return mount state
     * @throws SdCardException if error occurs during a mount operation.
     */
    synchronized SdCardState mountVolume(@NotNull final File mountPoint) throws SdCardException {
        SdCardState status = sdCardManager.getSdCardState(mountPoint);
        if (status != SdCardState.SD_CARD_MOUNTED) {
            final BroadcastReceiver receiver = registerMediaReceiver(new String[]{
                    Intent.ACTION_MEDIA_MOUNTED
            });
            sdCardManager.mount(mountPoint);
            if (sdCardManager.getSdCardState(mountPoint) != SdCardState.SD_CARD_MOUNTED) {
                waitForActionCompletion();
            }
            context.unregisterReceiver(receiver);
            status = sdCardManager.getSdCardState(mountPoint);
        }
        return status;
    }

    // Waits until a requested media broadcast arrives or the timeout expires.
    private void waitForActionCompletion() {
        synchronized (mediaMountLock) {
            try {
                mediaMountLock.wait(SYNC_WAIT_TIMEOUT);
            } catch (final InterruptedException e) {
                // The interrupt flag is restored and the wait ends early, just as on a timeout.
                Thread.currentThread().interrupt();
            }
        }
    }

    private BroadcastReceiver registerMediaReceiver(@NotNull final String[] intentActions) {
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Receivers registered this way run on the main thread, so callers must not wait
                // on the main thread, or this runs only after the timeout.
                synchronized (mediaMountLock) {
                    mediaMountLock.notifyAll();
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter();
        for (final String intentAction : intentActions) {
            intentFilter.addAction(intentAction);
        }
        context.registerReceiver(receiver, intentFilter);
        return receiver;
    }
}
