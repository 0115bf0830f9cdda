/*
 * Opens the app's SQLite database through the platform helper and hands schema creation and
 * version upgrades to DatabaseUpgradeHelper, routing corruption reports to the injected
 * DatabaseErrorHandler.
 */
package net.quaritor.mobicontrol.storage;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.storage.upgrade.DatabaseUpgradeHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Android 3.0 implementation for {@link SQLiteOpenHelper} that delegates database creation and upgrades
 * to {@link DatabaseUpgradeHelper}.
 */
public class Android30SQLiteOpenHelper extends SQLiteOpenHelper {
    private int version;
    private final DatabaseUpgradeHelper databaseUpgradeHelper;

    @Inject
    public Android30SQLiteOpenHelper(@NotNull final Context context,
                                     @StorageName final String storageName,
                                     @StorageVersion final Integer storageVersion,
                                     @NotNull final DatabaseUpgradeHelper databaseUpgradeHelper,
                                     final DatabaseErrorHandler databaseErrorHandler) {
        // The null cursor factory selects the default cursors; the name and version come from the
        // StorageName and StorageVersion bindings, which BaseStorageModule sets to settings and
        // 11.
        super(context, storageName, null, storageVersion, databaseErrorHandler);
        this.version = storageVersion;
        this.databaseUpgradeHelper = databaseUpgradeHelper;
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // The platform calls this when the database file does not exist yet, so the configured
        // target version is passed along for the helper to build the schema at.
        databaseUpgradeHelper.onCreate(sqLiteDatabase, version);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        databaseUpgradeHelper.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }
}
