package net.quaritor.mobicontrol.sdcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The device's storage volumes, as the storage manager lists them, and their mounting,
 * formatting and USB sharing. State changes reach the listeners through the media broadcasts.
 */
@Singleton
public class SdCardManager {
    private static final String[] MEDIA_ACTIONS = {
            Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_REMOVED,
            Intent.ACTION_MEDIA_BAD_REMOVAL, Intent.ACTION_MEDIA_SHARED, Intent.ACTION_MEDIA_EJECT,
            Intent.ACTION_MEDIA_CHECKING, Intent.ACTION_MEDIA_NOFS, Intent.ACTION_MEDIA_UNMOUNTABLE};

    private final Context context;
    private final StorageManager storageManager;
    private final Logger logger;
    private final Map<File, SdCardMount> mounts = new TreeMap<>();
    private final List<SdCardStateListener> listeners = new ArrayList<>();
    private BroadcastReceiver mediaReceiver;

    @Inject
    public SdCardManager(@NotNull final Context context, @NotNull final Logger logger) {
        Assert.notNull(context, "context parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.context = context;
        this.storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        this.logger = logger;
    }

    /**
     * The volumes with a directory, one {@link SdCardMount} per directory for the life of this manager.
     */
    public synchronized List<SdCardMount> getMounts() throws SdCardException {
        final List<SdCardMount> result = new ArrayList<>();
        try {
            for (final StorageVolume volume : storageManager.getStorageVolumes()) {
                final File directory = volume.getDirectory();
                if (directory != null) {
                    SdCardMount mount = mounts.get(directory);
                    if (mount == null) {
                        mount = new SdCardMount(this, directory, volume.isRemovable(), logger);
                        for (final SdCardStateListener listener : listeners) {
                            mount.addListener(listener);
                        }
                        mounts.put(directory, mount);
                    }
                    result.add(mount);
                }
            }
        } catch (RuntimeException e) {
            throw new SdCardException("Failed to list the storage volumes", e);
        }
        return result;
    }

    public boolean hasRemovableStorage() throws SdCardException {
        for (final SdCardMount mount : getMounts()) {
            if (mount.isRemovable()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasRemovalMounts() throws SdCardException {
        return hasRemovableStorage();
    }

    public boolean isMountRemovable(@NotNull final File mountPoint) throws SdCardException {
        return volumeOf(mountPoint).isRemovable();
    }

    public SdCardState getSdCardState(@NotNull final File mountPoint) throws SdCardException {
        try {
            return SdCardState.fromName(Environment.getExternalStorageState(mountPoint));
        } catch (RuntimeException e) {
            throw new SdCardException("Failed to read the state of " + mountPoint, e);
        }
    }

    public boolean isMountedReadOnly(@NotNull final File mountPoint) throws SdCardException {
        return getSdCardState(mountPoint) == SdCardState.SD_CARD_MOUNTED_READ_ONLY;
    }

    public SdCardResult mount(@NotNull final File mountPoint) throws SdCardException {
        final StorageVolume volume = volumeOf(mountPoint);
        try {
            storageManager.mount(volume.getId());
            return SdCardResult.SD_CARD_RESULT_SUCCEEDED;
        } catch (RuntimeException e) {
            logger.error("[SdCardManager][mount] - failed to mount " + mountPoint, e);
            return SdCardResult.SD_CARD_RESULT_FAILED;
        }
    }

    public void unmount(@NotNull final File mountPoint, final boolean force) throws SdCardException {
        final StorageVolume volume = volumeOf(mountPoint);
        try {
            storageManager.unmount(volume.getId());
        } catch (RuntimeException e) {
            throw new SdCardException("Failed to unmount " + mountPoint, e);
        }
    }

    public SdCardResult format(@NotNull final File mountPoint) throws SdCardException {
        final StorageVolume volume = volumeOf(mountPoint);
        try {
            storageManager.format(volume.getId());
            return SdCardResult.SD_CARD_RESULT_SUCCEEDED;
        } catch (RuntimeException e) {
            logger.error("[SdCardManager][format] - failed to format " + mountPoint, e);
            return SdCardResult.SD_CARD_RESULT_FAILED;
        }
    }

    public void mountAll() throws SdCardException {
        for (final SdCardMount mount : getMounts()) {
            if (mount.isRemovable() && mount.getState() != SdCardState.SD_CARD_MOUNTED) {
                mount.mount();
            }
        }
    }

    public void unmountAll() throws SdCardException {
        for (final SdCardMount mount : getMounts()) {
            if (mount.isRemovable() && mount.getState() == SdCardState.SD_CARD_MOUNTED) {
                mount.unmount(true);
            }
        }
    }

    /**
     * The platform no longer tells which processes use a volume: none are reported.
     */
    public int[] getStorageUsers(@NotNull final File mountPoint) throws SdCardException {
        volumeOf(mountPoint);
        return new int[0];
    }

    public boolean stopStorageUsers(@NotNull final File mountPoint) throws SdCardException {
        return getStorageUsers(mountPoint).length == 0;
    }

    public void enableUsbShare() throws SdCardException {
        storageManager.enableUsbMassStorage();
    }

    public void disableUsbShare() throws SdCardException {
        storageManager.disableUsbMassStorage();
    }

    public boolean isUsbShareEnabled() throws SdCardException {
        return storageManager.isUsbMassStorageEnabled();
    }

    public boolean isUsbShareConnected() throws SdCardException {
        return storageManager.isUsbMassStorageConnected();
    }

    /**
     * The listener hears of every state change of every volume, from now on.
     */
    public synchronized void addSdCardStateListener(@NotNull final SdCardStateListener listener) throws SdCardException {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        for (final SdCardMount mount : getMounts()) {
            mount.addListener(listener);
            mount.updateListeners();
        }
        if (mediaReceiver == null) {
            mediaReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context receiverContext, final Intent intent) {
                    updateMounts();
                }
            };
            final IntentFilter filter = new IntentFilter();
            for (final String action : MEDIA_ACTIONS) {
                filter.addAction(action);
            }
            filter.addDataScheme("file");
            context.registerReceiver(mediaReceiver, filter);
        }
    }

    public synchronized void removeSdCardStateListener(@NotNull final SdCardStateListener listener) throws SdCardException {
        listeners.remove(listener);
        for (final SdCardMount mount : mounts.values()) {
            mount.removeListener(listener);
        }
    }

    private synchronized void updateMounts() {
        try {
            for (final SdCardMount mount : getMounts()) {
                mount.updateListeners();
            }
        } catch (SdCardException e) {
            logger.error("[SdCardManager][updateMounts] - failed to list the volumes", e);
        }
    }

    private StorageVolume volumeOf(final File mountPoint) throws SdCardException {
        try {
            final StorageVolume volume = storageManager.getStorageVolume(mountPoint);
            if (volume == null) {
                throw new SdCardException("No storage volume at " + mountPoint);
            }
            return volume;
        } catch (IllegalStateException e) {
            throw new SdCardException("No storage volume at " + mountPoint, e);
        }
    }
}
