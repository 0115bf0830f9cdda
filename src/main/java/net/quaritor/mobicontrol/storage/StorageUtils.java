package net.quaritor.mobicontrol.storage;

import android.database.Cursor;

/**
 * Storage helpers.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static void closeCursor(final Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
