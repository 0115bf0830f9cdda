package net.quaritor.mobicontrol.storage.upgrade;

import android.database.sqlite.SQLiteDatabase;

/**
 * Moves the database's data from one version to the next.
 */
public interface DbUpgradeHandler {
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
