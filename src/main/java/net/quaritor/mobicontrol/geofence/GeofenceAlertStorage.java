/*
 * Keeps geofence alerts that could not yet be sent to the server in an SQLite table, one row per
 * alert. store writes a row, getAlerts reads every row back into GeofenceAlert objects ordered by
 * the _id column, and delete removes rows matching an alert's time. GeofenceEventNotifier calls
 * store after a failed send and getAlerts then delete when it retries. The event enum is stored as
 * its int value and turned back with McEvent.fromInt on read.
 */
package net.quaritor.mobicontrol.geofence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Class to store geofence alert messages in database.
 */        
public class GeofenceAlertStorage {
    private final DatabaseHelper databaseHelper;
    private final Logger logger;
    
    @Inject
    public GeofenceAlertStorage(final DatabaseHelper databaseHelper, final Logger logger) {
        this.databaseHelper = databaseHelper;
        this.logger = logger;
    }

    /**
     * Stores data about geofence alert
     * 
     * @param data
     *      Alert
     */
    public void store(final GeofenceAlert data) {
        // Rejects a null alert through Assert before anything is written.
        Assert.notNull(data, "data parameter can't be null.");

        getLogger().debug("[GeofenceAlertStorage][store] - " + data.toString());

        // Uses SQLiteDatabase.replace, so a row that conflicts with a unique constraint on the
        // table is replaced instead of causing a failure.
        getDatabase().replace(Table.NAME, "", getContentValues(data));

        getLogger().debug("[GeofenceAlertStorage][store] - end");
    }

    /**
     * Maps each alert field to its column; _id is not set here and is left to the database.
     */
    private static ContentValues getContentValues(final GeofenceAlert data) {
        ContentValues cv = new ContentValues();

        cv.put(Table.TIME_KEY, data.getTime());
        cv.put(Table.EVENT_KEY, data.getEvent().toInt());
        cv.put(Table.FENCE_ID_KEY, data.getFenceId());
        cv.put(Table.LATITUDE_KEY, data.getLatitude());
        cv.put(Table.LONGITUDE_KEY, data.getLongitude());
        cv.put(Table.TIME_ZONE_KEY, data.getTimeZone());

        return cv;
    }

    /**
     * Deletes data about geofence alert 
     * 
     * @param data
     *      Alert
     */
    public void delete(final GeofenceAlert data) {
        Assert.notNull(data, "data parameter can't be null.");

        getLogger().debug("[GeofenceAlertStorage][delete] - " + data.toString());

        // Rows are matched by time alone, so every stored alert with the same millisecond time is
        // removed by one call.
        getDatabase().delete(Table.NAME, Table.TIME_KEY + " = '" + data.getTime() + "'", null);

        getLogger().debug("[GeofenceAlertStorage][delete] - end");        
    }

    /**
     * Returns list of pending geofence alerts
     * 
     * @return list of alerts
     */
    public List<GeofenceAlert> getAlerts() {
        SQLiteDatabase database = databaseHelper.getDatabase();
        List<GeofenceAlert> result = new ArrayList<GeofenceAlert>();
        // Reads all columns of all rows, with no filter, ordered by _id.
        Cursor cursor = database.query(GeofenceAlertStorage.Table.NAME, GeofenceAlertStorage.Table.COLUMNS, null, null, null, null,
                GeofenceAlertStorage.Table.ID);
        // A null cursor yields an empty list; the cursor is closed in finally even if building an
        // alert throws.
        if (null != cursor) {
            try {
                while (cursor.moveToNext()) {
                    result.add(createFromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Column indexes are looked up by name, so the result does not depend on the order of
     * Table.COLUMNS.
     */
    private GeofenceAlert createFromCursor(final Cursor cursor) {
        long time = cursor.getLong(cursor.getColumnIndex(Table.TIME_KEY));
        McEvent event = McEvent.fromInt(cursor.getInt(cursor.getColumnIndex(Table.EVENT_KEY)));
        int fenceID = cursor.getInt(cursor.getColumnIndex(Table.FENCE_ID_KEY));
        double latitude = cursor.getDouble(cursor.getColumnIndex(Table.LATITUDE_KEY));
        double longitude = cursor.getDouble(cursor.getColumnIndex(Table.LONGITUDE_KEY));
        String timeZone = cursor.getString(cursor.getColumnIndex(Table.TIME_ZONE_KEY));
        
        return new GeofenceAlert(time, event, fenceID, latitude, longitude, timeZone);
    }


    protected Logger getLogger() {
        return logger;
    }
    
    /**
     * Asks the helper for the database on each call instead of caching it.
     */
    protected SQLiteDatabase getDatabase() {
        return databaseHelper.getDatabase();
    }

    /**
     * Table and column names shared by the write, read and delete queries; getAlerts reads every
     * name listed in COLUMNS.
     */
    static class Table {
        protected static final String NAME = "pending_geofence_alerts";

        static final String ID = "_id";
        static final String TIME_KEY = "time";
        static final String EVENT_KEY = "event";
        static final String FENCE_ID_KEY = "fenceId";
        static final String LATITUDE_KEY = "latitude";
        static final String LONGITUDE_KEY = "longitude";
        static final String TIME_ZONE_KEY = "TZ";

        static final String[] COLUMNS = new String[] { ID, TIME_KEY, EVENT_KEY, FENCE_ID_KEY, LATITUDE_KEY,
                LONGITUDE_KEY, TIME_ZONE_KEY };
    }
}
