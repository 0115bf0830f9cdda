/*
 * Android open helper for the database named by @StorageName at version @StorageVersion. It hands
 * schema creation and every version migration to a DatabaseUpgradeHelper built from the injected
 * map of handlers keyed by DbUpgrade. The framework calls onCreate for a new file and onUpgrade
 * when the stored version is lower than the one passed to super.
 */
package net.quaritor.mobicontrol.storage.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.StorageName;
import net.quaritor.mobicontrol.storage.StorageVersion;
import net.quaritor.mobicontrol.storage.upgrade.DatabaseUpgradeHelper;
import net.quaritor.mobicontrol.storage.upgrade.DbUpgrade;
import net.quaritor.mobicontrol.storage.upgrade.DbUpgradeHandler;

import org.jetbrains.annotations.NotNull;

public class DefaultSQLiteOpenHelper extends SQLiteOpenHelper {


    private final String databaseName;
    private final int version;
    private final Logger logger;
    private final DatabaseUpgradeHelper databaseUpgradeHelper;

    @Inject
    public DefaultSQLiteOpenHelper(@NotNull final Context context,  @StorageName final String databaseName,
                           @StorageVersion final Integer version, @NotNull final Logger logger, @NotNull final Map<DbUpgrade, DbUpgradeHandler> upgradeHandlerMap) {
        // The null cursor factory selects the default cursors; the version passed here is what the
        // framework compares with the file's stored version.
        super(context, databaseName, null, version);
        this.databaseName = databaseName;
        this.version = version;
        this.logger = logger;
        this.databaseUpgradeHelper = new DatabaseUpgradeHelper(logger, upgradeHandlerMap, databaseName, context);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // After the create script runs, a new database is passed through the same handler chain
        // over the range 1 to version, so a fresh install goes through the same data migrations as
        // an upgraded one; with version 7, the range handed over is 1 to 7.
        this.logger.info("New Database has been created");

        //run DDL script first
        databaseUpgradeHelper.executeMigrationScript(sqLiteDatabase, databaseName + "_create.sql");

        //execute DBUpgradeHandlers to handle the upgrade or migrate data
        databaseUpgradeHelper.onUpgrade(sqLiteDatabase, 1, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The framework runs this inside its own transaction, so handlers see and write the
        // database that is being opened.
        this.databaseUpgradeHelper.onUpgrade(db, oldVersion, newVersion);
    }
}
