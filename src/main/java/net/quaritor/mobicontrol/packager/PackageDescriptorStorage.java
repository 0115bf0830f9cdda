/*
 * Stores package descriptors in a SQLite table obtained from DatabaseHelper: each descriptor is
 * turned into ContentValues on write and rebuilt from a cursor row on read. saveOrUpdate picks
 * between inserting a new row, which writes the generated id back onto the descriptor, and
 * updating the row with the same id. Every finder runs a filtered query and converts its rows
 * through fromCursorAsList and fromCursor, then closes the cursor once the rows are read.
 * Environment is used only to build each loaded descriptor's package path from its name.
 */
package net.quaritor.mobicontrol.packager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.StorageRuntimeException;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.NotNull;

public class PackageDescriptorStorage {
    private final DatabaseHelper databaseHelper;
    private final Environment environment;
    private final Logger logger;

    @Inject
    public PackageDescriptorStorage(@NotNull DatabaseHelper databaseHelper,
                                    @NotNull Environment environment,
                                    @NotNull Logger logger) {
        this.databaseHelper = databaseHelper;
        this.environment = environment;
        this.logger = logger;
    }

    /**
     * The id is put only when non-null, so on insert SQLite assigns it. The action is stored as
     * its command string, which fromCursor parses back with PackageAction.fromCommandString.
     * Dependencies are serialized with PackageDependency.toGson and read back with fromGson. The
     * content flag is written as 1 or 0 so the "=1" filters in the queries match. getContainer()
     * must return non-null, or this throws.
     */
    private static ContentValues toContentValues(PackageDescriptor descriptor) {
        ContentValues values = new ContentValues();
        if (descriptor.getId() != null) {
            values.put(PackageDescriptorTable.ID_COLUMN, descriptor.getId());
        }
        values.put(PackageDescriptorTable.NAME_COLUMN, descriptor.getName());
        values.put(PackageDescriptorTable.STATE_COLUMN, descriptor.getAction().getCommand());
        values.put(PackageDescriptorTable.VERSION_COLUMN, descriptor.getPackageInfoVersion());
        values.put(PackageDescriptorTable.PACKAGE_VERSION_COLUMN, descriptor.getPackageVersion());
        values.put(PackageDescriptorTable.INSTALL_DATE_COLUMN, descriptor.getInstallDate());
        values.put(PackageDescriptorTable.PACKAGE_ID_COLUMN, descriptor.getPackageId());
        values.put(PackageDescriptorTable.DS_STATUS, descriptor.getDsStatus());
        values.put(PackageDescriptorTable.USE_UTC, descriptor.getUseUTC());
        values.put(PackageDescriptorTable.NO_UNINSTALL, descriptor.noUninstall());
        values.put(PackageDescriptorTable.IS_BACKUP, descriptor.isBackup());
        values.put(PackageDescriptorTable.INSTALL_ORDER, descriptor.getInstallOrder());
        values.put(PackageDescriptorTable.CONTENT_DOWNLOADED_COLUMN, descriptor.isContentDownloaded() ? 1 : 0);
        values.put(PackageDescriptorTable.DEPENDENCIES, PackageDependency.toGson(descriptor.getDependencies()));
        values.put(PackageDescriptorTable.CONTAINER_ID, descriptor.getContainer().getId());
        return values;
    }

 /**
  * Routes on the id: null inserts a new row, PackageDescriptor.TEMP_ID writes nothing at all, and
  * any other id updates the matching row.
  */
 public void saveOrUpdate(PackageDescriptor descriptor){
       if (descriptor.getId()==null){
           save(descriptor);
       }else if (!PackageDescriptor.TEMP_ID.equals(descriptor.getId())){
           update(descriptor);
       }
    }

    /**
     * After a successful insert the descriptor carries its row id, so later saveOrUpdate calls
     * take the update path.
     */
    public void save(PackageDescriptor descriptor) {
        if (descriptor == null) {
            throw new IllegalArgumentException("Passed descriptor can't be null.");
        }
        if (descriptor.getId() != null) {
            throw new IllegalArgumentException("Descriptor can't have assigned id value. Use update method instead.");
        }
        ContentValues values = toContentValues(descriptor);
        long newId = getDb().insert(PackageDescriptorTable.TABLE_NAME, null, values);
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so it is
        // turned into an exception here.
        if (newId == -1) {
            throw new StorageRuntimeException("Failed to add new package descriptor row.");
        }
        descriptor.setId(newId);
    }

    /**
     * The row is matched by id. If no row matches (for example after delete), nothing is written
     * and the zero count is only logged.
     */
    public void update(@NotNull PackageDescriptor descriptor) {
        ContentValues values = toContentValues(descriptor);
        int affectedRows = getDb().update(PackageDescriptorTable.TABLE_NAME, values, PackageDescriptorTable.ID_COLUMN + "=" + descriptor.getId(), null);
        logger.debug("[PackageDescriptorStorage][update] - affectedRows: %s", affectedRows);
    }

    public void delete(long packageDescriptorId) {
        logger.debug("[PackageDescriptorStorage][delete] - begin - packageDescriptorId: %s", packageDescriptorId);
        int affectedRows = getDb().delete(PackageDescriptorTable.TABLE_NAME, PackageDescriptorTable.ID_COLUMN + " = " + packageDescriptorId, null);
        // Zero rows (unknown id) or any other count besides one is logged as a warning rather than
        // thrown.
        if (affectedRows != 1) {
            logger.warn("[PackageDescriptorStorage][delete] - package descriptor deletion failed - descriptor: %s, affectedRows: %s", packageDescriptorId, affectedRows);
        }
        logger.debug("[PackageDescriptorStorage][delete] - end");
    }

    /**
     * Only the name is filtered in SQL; the version checks run in memory, and an empty or null
     * argument matches any value. For example, packageInfoVersion "2" with packageVersion ""
     * returns the first row named packageName whose info version is "2", whatever its package
     * version. The result is absent if nothing matches.
     */
    public Optional<PackageDescriptor> findByNameAndVersion(final String packageName, final String packageInfoVersion, final String packageVersion) {
        Cursor cursor = getDb().query(PackageDescriptorTable.TABLE_NAME, null, "(" + PackageDescriptorTable.NAME_COLUMN + " = ?)", new String[]{packageName}, null, null, null);
        try {
            List<PackageDescriptor> list = fromCursorAsList(cursor);
            return FIterable.of(list).findFirst(new Predicate<PackageDescriptor>() {
                @Override
                public Boolean f(PackageDescriptor packageDescriptor) {
                    Boolean result = true;
                    if (!TextUtils.isEmpty(packageInfoVersion)) {
                        result &= packageInfoVersion.equals(packageDescriptor.getPackageInfoVersion());
                    }
                    if (!TextUtils.isEmpty(packageVersion)) {
                        result &= packageVersion.equals(packageDescriptor.getPackageVersion());
                    }
                    return result;
                }
            });
        } finally {
            cursor.close();
        }
    }

    /**
     * Names are expected to be unique: a second row with this name fails the Assert.state check
     * instead of picking one. Zero rows gives absent.
     */
    @NotNull
    public Optional<PackageDescriptor> findByName(@NotNull String name) {
        Cursor cursor = getDb().query(PackageDescriptorTable.TABLE_NAME, null, PackageDescriptorTable.NAME_COLUMN + " = ?", new String[]{name}, null, null, null);
        try {
            Assert.state(cursor.getCount() <= 1, "More than one package were returned. Count: " + cursor.getCount());
            if (cursor.getCount() == 0) {
                return Optional.absent();
            }
            cursor.moveToFirst();
            return Optional.of(fromCursor(cursor));
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns downloaded packages whose ds_status equals the OK code, bound as a string argument.
     */
    @NotNull
    public List<PackageDescriptor> findInstalled() {
        Cursor cursor = getDb().query(
                PackageDescriptorTable.TABLE_NAME,
                null,
                PackageDescriptorTable.CONTENT_DOWNLOADED_COLUMN + "=1 AND " + PackageDescriptorTable.DS_STATUS + " = ?",
                new String[]{String.valueOf(InstallationStatus.OK.getProtocolErrorCode())},
                null,
                null,
                null
        );
        List<PackageDescriptor> packages = fromCursorAsList(cursor);
        cursor.close();
        return packages;
    }

    /**
     * Walks from the first row to the last and returns an empty list for an empty cursor. It
     * leaves the cursor open, so the caller must close it.
     */
    List<PackageDescriptor> fromCursorAsList(Cursor cursor) {
        List<PackageDescriptor> packages = new ArrayList<PackageDescriptor>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                packages.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        }
        return packages;
    }

    /**
     * Reads the row the cursor is currently positioned on, looking up every column by name.
     * Integer flags count as true when greater than 0. The package path is the app data package
     * folder with the name appended and no separator added, so a folder "/data/pkg/" and name
     * "tools" give "/data/pkg/tools".
     */
    private PackageDescriptor fromCursor(Cursor cursor) {
        Long id = cursor.getLong(cursor.getColumnIndex(PackageDescriptorTable.ID_COLUMN));
        String name = cursor.getString(cursor.getColumnIndex(PackageDescriptorTable.NAME_COLUMN));
        String stateString = cursor.getString(cursor.getColumnIndex(PackageDescriptorTable.STATE_COLUMN));
        PackageAction state = PackageAction.fromCommandString(stateString);
        String packageInfoVersion = cursor.getString(cursor.getColumnIndex(PackageDescriptorTable.VERSION_COLUMN));
        String packageVersion = cursor.getString(cursor.getColumnIndex(PackageDescriptorTable.PACKAGE_VERSION_COLUMN));
        Long installDate = cursor.getLong(cursor.getColumnIndex(PackageDescriptorTable.INSTALL_DATE_COLUMN));
        String packageId = cursor.getString(cursor.getColumnIndex(PackageDescriptorTable.PACKAGE_ID_COLUMN));
        String containerId = cursor.getString(cursor.getColumnIndex(PackageDescriptorTable.CONTAINER_ID));
        int dsStatus = cursor.getInt(cursor.getColumnIndex(PackageDescriptorTable.DS_STATUS));
        int useUTC = cursor.getInt(cursor.getColumnIndex(PackageDescriptorTable.USE_UTC));
        int order = cursor.getInt(cursor.getColumnIndex(PackageDescriptorTable.INSTALL_ORDER));
        List<PackageDependency> dependencies = PackageDependency.fromGson(cursor.getString(cursor.getColumnIndex(PackageDescriptorTable.DEPENDENCIES)));
        boolean isBackup = cursor.getInt(cursor.getColumnIndex(PackageDescriptorTable.IS_BACKUP)) > 0;
        boolean noUninstall = cursor.getInt(cursor.getColumnIndex(PackageDescriptorTable.NO_UNINSTALL)) > 0;
        String pathToPackage = environment.getAppDataPkgFolder() + name;
        boolean contentDownloaded = cursor.getInt(cursor.getColumnIndex(PackageDescriptorTable.CONTENT_DOWNLOADED_COLUMN)) > 0;
        return new PackageDescriptor(id, name, state, packageInfoVersion, packageVersion, installDate, packageId, dsStatus, useUTC, noUninstall, isBackup, order, dependencies, pathToPackage, contentDownloaded, containerId);
    }


    /**
     * Asks the helper for the database on every operation instead of holding it in a field.
     */
    private SQLiteDatabase getDb() {
        return databaseHelper.getDatabase();
    }

    /**
     * Returns downloaded packages whose state is anything other than NoAction's command, sorted by
     * install_order ascending, so installs run in their configured order.
     */
    public List<PackageDescriptor> getPendingPackages() {
        final Cursor cursor = getDb().query(
                PackageDescriptorTable.TABLE_NAME,
                null,
                PackageDescriptorTable.STATE_COLUMN + " NOT IN (?) AND (" + PackageDescriptorTable.CONTENT_DOWNLOADED_COLUMN + "=1)",
                new String[]{PackageAction.NoAction.getCommand()},
                null,
                null,
                PackageDescriptorTable.INSTALL_ORDER
        );
        try {
            return fromCursorAsList(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns every downloaded package, in whatever order the query yields.
     */
    public List<PackageDescriptor> getForSnapshot() {
        final Cursor cursor = getDb().query(PackageDescriptorTable.TABLE_NAME, null, PackageDescriptorTable.CONTENT_DOWNLOADED_COLUMN + "=1", null, null, null, null);
        try {
            return fromCursorAsList(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes every row whose backup flag is 0. The rows with flag 1 remain, and
     * findPersistentPackage returns them.
     */
    public void clearNonPersistentPackageRecords() {
        getDb().delete(PackageDescriptorTable.TABLE_NAME, PackageDescriptorTable.IS_BACKUP + " = ?", new String[] {"0"});
    }

    public List<PackageDescriptor> findPersistentPackage() {
        Cursor cursor = getDb().query(PackageDescriptorTable.TABLE_NAME, null, PackageDescriptorTable.IS_BACKUP + " = ?", new String[]{"1"}, null, null, null);
        List<PackageDescriptor> packages = fromCursorAsList(cursor);
        cursor.close();
        return packages;
    }

    /**
     * Returns downloaded packages whose ds_status equals the DEFFERED code, sorted by
     * install_order ascending.
     */
    public List<PackageDescriptor> getDownloadedPackages() {
        final Cursor cursor = getDb().query(
                PackageDescriptorTable.TABLE_NAME,
                null,
                "(" + PackageDescriptorTable.CONTENT_DOWNLOADED_COLUMN + "=1) AND (" + PackageDescriptorTable.DS_STATUS + " = ?)",
                new String[]{String.valueOf(InstallationStatus.DEFFERED.getProtocolErrorCode())},
                null,
                null,
                PackageDescriptorTable.INSTALL_ORDER
        );
        try {
            return fromCursorAsList(cursor);
        } finally {
            cursor.close();
        }
    }
}
