package net.quaritor.mobicontrol.storage.helper;

import android.database.sqlite.SQLiteDatabase;

/**
 * Access to the agent's settings database.
 */
public interface DatabaseHelper {
    String getDatabasePath();

    boolean isUpgrade();

    /**
     * The open database; fails when it is not open.
     */
    SQLiteDatabase getDatabase();

    SQLiteDatabase getReadableDatabase();

    void open();

    void close();
}
