/*
 * Wraps the injected SQLiteOpenHelper and keeps the one SQLiteDatabase it handed out in a field.
 * open() fetches a writable database from the helper, close() closes the helper and clears the
 * field, and getDatabase() refuses access while the field is empty, so callers must call open()
 * first. The path is resolved against the context's database directory using the injected storage
 * name.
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
import net.quaritor.mobicontrol.storage.upgrade.DbUpgrade;
import net.quaritor.mobicontrol.storage.upgrade.DbUpgradeHandler;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public class DefaultDatabaseHelper implements DatabaseHelper {

    private final String databaseName;
    private final Context context;
    private final Integer version;
    private final Integer oldVersion;
    private final SQLiteOpenHelper sqLiteOpenHelper;
    /**
     * Null until open() runs and null again after close(); open, close and getDatabase all hold
     * the instance lock while touching it.
     */
    private SQLiteDatabase db;

    @Inject
    public DefaultDatabaseHelper(@NotNull final Context context, @NotNull final Logger logger, @StorageName final String databaseName,
                                    @StorageVersion final Integer version, @NotNull final Map<DbUpgrade, DbUpgradeHandler> upgradeHandlerMap, final SQLiteOpenHelper sqLiteOpenHelper) {
        this.context = context;
        this.databaseName = databaseName;
        this.version = version;
        this.oldVersion = version;
        this.sqLiteOpenHelper = sqLiteOpenHelper;
    }

    private static String removeWhitespace(final String inp) {
        return inp.replaceAll("\\n", " ").replaceAll("\\r", " ").trim();
    }

    @Override
    public String getDatabasePath() {
        return context.getDatabasePath(databaseName).getAbsolutePath();
    }

    @Override
    public boolean isUpgrade() {
        return !version.equals(oldVersion);
    }

    @Override
    public synchronized SQLiteDatabase getDatabase() {
        // Fails through Assert.state when called before open() or after close(), rather than
        // handing back null.
        Assert.state(db != null, "Database should be opened before accessing db instance.");
        return db;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Unlike getDatabase, this neither checks nor locks, so it returns null before open() or
        // after close().
        return db;
    }

    @Override
    public synchronized void open() {
        // On the first call, getWritableDatabase creates the file or migrates it, running the
        // helper's onCreate or onUpgrade before returning.
        this.db = sqLiteOpenHelper.getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // Clearing the field makes later getDatabase calls fail instead of returning a closed
        // handle.
        sqLiteOpenHelper.close();
        db = null;
    }
}
