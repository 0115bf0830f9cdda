package net.quaritor.mobicontrol.datacollection;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.storage.StorageUtils;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Class to control collected data for Data Collection feature.
 */
public class CollectedDataStorage {
    // Divider coefficient to split series of collected data on half when no room for new items.
    private static final long DIVIDER_COEF = 2L;

    /**
     * Class to keep names of fields of {@value #NAME} table.
     */
    private static class Table {
        /**
         * Columns 0 to 2 of the aggregate cursor from createCursorOnDataRecord are count(*),
         * min(create_time) and max(create_time), in that order.
         */
        static final String NAME = "data_collection";
        static final String ITEM_ID_FIELD = "item_id";
        static final String ITEM_TYPE_FIELD = "item_type";
        static final String RULE_ID_FIELD = "rule_id";
        static final String PAYLOAD_FIELD = "payload";
        static final String CREATE_TIME_FIELD = "create_time";
        static final String COLLECTION_ITEM_CONDITION = "(" + ITEM_ID_FIELD + "=?) AND (" + RULE_ID_FIELD + "=?)";
        /**
         * The time bound is strict, so a record created exactly at the cut time is kept.
         */
        static final String COLLECTION_ITEM_CONDITION_AND_TIME = COLLECTION_ITEM_CONDITION + " AND ("
                + CREATE_TIME_FIELD + "<?)";
        /**
         * Each row is selected by item id and rule id, so records of the same item under different
         * rules are stored and trimmed separately.
         */
        static final String[] FIELDS = {ITEM_ID_FIELD, ITEM_TYPE_FIELD, RULE_ID_FIELD, PAYLOAD_FIELD,
                CREATE_TIME_FIELD};

        static final int COLUMN_FIRST = 0;
        static final int COLUMN_SECOND = COLUMN_FIRST + 1;
        static final int COLUMN_THIRD = COLUMN_SECOND + 1;
    }

    private final Logger logger;
    private final DatabaseHelper databaseHelper;
    private final TimeService timeService;

    @Inject
    public CollectedDataStorage(final Logger logger, final DatabaseHelper databaseHelper, final TimeService timeService) {
        this.logger = logger;
        this.databaseHelper = databaseHelper;
        this.timeService = timeService;
    }

    /**
     * Saves {@link CollectedDataRecord} into database.
     *
     * @param dataRecord
     */
    public synchronized void save(@NotNull final CollectedDataRecord dataRecord) {
        // create_time comes from the TimeService at insert time, not from the record, so trimming
        // and ordering follow storage order.
        SQLiteDatabase db = databaseHelper.getDatabase();
        final ContentValues cv = getContentValues(dataRecord);
        db.insert(Table.NAME, null, cv);
    }

    /**
     * Creates {@link Cursor} over the records of the given item and rule.
     * 
     * @param dataRecord - {@link CollectedDataRecord} that used to select data
     * @return {@link Cursor} with columns: count of matching records in the {@value Table#NAME} table, minimal and
     *         maximal creation time. Should be released.
     */
    private Cursor createCursorOnDataRecord(@NotNull final CollectedDataRecord dataRecord) {
        SQLiteDatabase db = databaseHelper.getDatabase();

        // An aggregate query without GROUP BY returns one row even when nothing matches, so the
        // cursor holds exactly one row.
        return db.query(
                Table.NAME,
                new String[] {"count(*)", "min(" + Table.CREATE_TIME_FIELD + ")", "max(" + Table.CREATE_TIME_FIELD
                        + ")" },
                Table.COLLECTION_ITEM_CONDITION,
                new String[] {String.valueOf(dataRecord.getItemId()), String.valueOf(dataRecord.getRuleId()) }, null,
                null, null);
    }

    public void removeAllData() {
        databaseHelper.getDatabase().delete(Table.NAME, null, null);
    }

    /**
     * Removes half of data collection records for specified {@link CollectedDataRecord} from database
     *
     * @see #DIVIDER_COEF
     * @param dataRecord - {@link CollectedDataRecord} to remove data by it
     */
    public void cleanup(@NotNull final CollectedDataRecord dataRecord) {
        // Trims unconditionally, whatever the current count.
        Cursor cursor = null;
        try {
            cursor = createCursorOnDataRecord(dataRecord);
            long minTime = 0L;
            long maxTime = 0L;
            if (cursor.moveToFirst()) {
                minTime = cursor.getLong(Table.COLUMN_SECOND);
                maxTime = cursor.getLong(Table.COLUMN_THIRD);
            }
            // Example: records created between 1000 and 3000 give a cut time of 2000, so those
            // created before 2000 are deleted.
            removeData(dataRecord, minTime, maxTime);
        } finally {
            StorageUtils.closeCursor(cursor);
        }
    }

    /**
     * Removes the older half of records with given {@link CollectedDataRecord} from database if current size of data
     * collection records is more than specified low watermark size
     *
     * @param dataRecord - {@link CollectedDataRecord} that used to select data collection records with these data and
     *            determine total number of these records
     * @param lowWatermark - low watermark size of these records in bytes
     */
    public void cleanup(@NotNull final CollectedDataRecord dataRecord, final long lowWatermark) {
        // Converts the byte watermark into a record count, taking this record's payload size as
        // typical. Example: 10240 bytes with 512-byte payloads allows 20 records. An empty payload
        // makes the divisor zero and throws ArithmeticException.
        long maxCount = lowWatermark / dataRecord.getData().getLength();

        Cursor cursor = null;
        try {
            cursor = createCursorOnDataRecord(dataRecord);
            long count = 0L;
            long minTime = 0L;
            long maxTime = 0L;

            if (cursor.moveToFirst()) {
                count = cursor.getLong(Table.COLUMN_FIRST);
                minTime = cursor.getLong(Table.COLUMN_SECOND);
                maxTime = cursor.getLong(Table.COLUMN_THIRD);
            }
            // Only the count is compared; the actual stored byte size is not summed.
            if (count > maxCount) {
                removeData(dataRecord, minTime, maxTime);
            }
        } finally {
            StorageUtils.closeCursor(cursor);
        }
    }

    /**
     * Returns data collection records stored in the database with values of {@code itemId} and {@code ruleId} equal to
     * those of {@code item}
     *
     * @param item - {@link CollectedItem} that used to select data
     * @return {@link List} of {@link net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord} that represents all stored data
     */
    public synchronized List<CollectedDataRecord> getCollectedDataForItem(@NotNull final CollectedItem item) {
        SQLiteDatabase db = databaseHelper.getDatabase();

        // Ordered by create_time ascending, so callers receive records oldest first.
        final Cursor cursor = db.query(Table.NAME, Table.FIELDS, Table.COLLECTION_ITEM_CONDITION,
                new String[] {String.valueOf(item.getId()), String.valueOf(item.getRuleId()) }, null, null,
                Table.CREATE_TIME_FIELD, null);

        final List<CollectedDataRecord> collectedData = new LinkedList<>();
        try {
            while (cursor.moveToNext()) {
                final int itemTypeId = cursor.getInt(cursor.getColumnIndex(Table.ITEM_TYPE_FIELD));
                final CollectedItemType itemType = CollectedItemType.fromId(itemTypeId);
                final byte[] data = cursor.getBlob(cursor.getColumnIndex(Table.PAYLOAD_FIELD));

                // Item and rule ids are taken from the argument rather than the row; they match
                // because the query filters on them.
                collectedData.add(new CollectedDataRecord(item.getId(), item.getRuleId(), itemType, new SotiDataBuffer(
                        data)));
            }
        } finally {
            StorageUtils.closeCursor(cursor);
        }

        return collectedData;
    }

    /**
     * Removes records from database created before {@code minTime + (maxTime - minTime)/}{@link #DIVIDER_COEF} with
     * {@code itemId} and {@code ruleID} equal to {@code itemId} and {@code ruleID} fields of specified {@code dataRecord}
     *
     * @param dataRecord - {@link CollectedDataRecord} that used to remove data
     * @param minTime - lower bound of creation time
     * @param maxTime - top bound of creation time
     */
    private void removeData(@NotNull final CollectedDataRecord dataRecord, final long minTime, final long maxTime) {
        removeData(dataRecord.getItemId(), dataRecord.getRuleId(), minTime, maxTime);
    }

    /**
     * Removes records from database created before {@code minTime + (maxTime - minTime)/}{@link #DIVIDER_COEF} with
     * {@code itemId} and {@code ruleID} equal to given parameters
     *
     * @param itemId - id of items to remove
     * @param ruleId - rule id of items to remove
     * @param minTime - lower bound of creation time
     * @param maxTime - top bound of creation time
     */
    private void removeData(final int itemId, final int ruleId, final long minTime, final long maxTime) {
        // Integer division truncates. When all records share one time, min equals max, the cut
        // time equals that time and nothing is deleted because the bound is strict.
        long cutTime = minTime + (maxTime - minTime) / DIVIDER_COEF;

        removeData(itemId, ruleId, cutTime);
    }

    /**
     * Removes records from database with creation time less than {@code maxTime} and with {@code itemId} and {@code ruleID} equal to given
     * parameters
     *
     * @param itemId - id of items to remove
     * @param ruleId - rule id of items to remove
     * @param maxTime - top bound of creation time
     */
    public synchronized void removeData(final int itemId, final int ruleId, final long maxTime) {
        SQLiteDatabase db = databaseHelper.getDatabase();
        final int rec = db.delete(Table.NAME, Table.COLLECTION_ITEM_CONDITION_AND_TIME,
                new String[] {String.valueOf(itemId), String.valueOf(ruleId), String.valueOf(maxTime) });

        // Zero deleted rows only produce a warning. This also happens when every matching record
        // is newer than the cut.
        if (rec == 0) {
            logger.warn("[dc] There are no collected items for id[%d] ruleid[%d]", itemId, ruleId);
        }
    }

    private ContentValues getContentValues(final CollectedDataRecord record) {
        final ContentValues values = new ContentValues();
        // Insertion time becomes the ordering and trimming key for this record.
        values.put(Table.CREATE_TIME_FIELD, timeService.getCurrentTime());
        values.put(Table.ITEM_ID_FIELD, record.getItemId());
        values.put(Table.ITEM_TYPE_FIELD, record.getType().id());
        values.put(Table.RULE_ID_FIELD, record.getRuleId());
        values.put(Table.PAYLOAD_FIELD, record.getData().toArray());
        return values;
    }

}
