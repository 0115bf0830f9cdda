package net.quaritor.mobicontrol.shadows;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStorageManager;

/**
 * The Robolectric device mounts, unmounts and formats its storage volumes as the platform does for
 * a system application: the volume's media state changes and the media broadcast goes out.
 * Registered for all tests in robolectric.properties.
 */
@Implements(StorageManager.class)
public class ShadowMountingStorageManager extends ShadowStorageManager {

    @Implementation
    protected void mount(final String volumeId) {
        change(directory(volumeId), Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
    }

    @Implementation
    protected void unmount(final String volumeId) {
        change(directory(volumeId), Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_UNMOUNTED);
    }

    @Implementation
    protected void format(final String volumeId) {
        final File directory = directory(volumeId);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(directory))) {
            throw new IllegalStateException("Volume is mounted: " + volumeId);
        }
        delete(directory);
        directory.mkdirs();
    }

    private File directory(final String volumeId) {
        for (final StorageVolume volume : getStorageVolumes()) {
            if (volume.getId().equals(volumeId)) {
                return volume.getDirectory();
            }
        }
        throw new IllegalArgumentException("No volume " + volumeId);
    }

    private static void change(final File directory, final String state, final String action) {
        ShadowEnvironment.setExternalStorageState(directory, state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.fromFile(directory)));
    }

    private static void delete(final File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
