/*
 * Keeps pending actions as rows of an SQLite table reached through DatabaseHelper, with one column
 * per field and the message extras stored as a hex string. store writes an action, giving it a
 * random UUID id first if it has none, and the delete methods remove rows by id, by type or all at
 * once. The two read methods turn rows back into actions through createFromCursor, sorted by
 * ascending priority, and drop rows whose extras or type can't be parsed.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.BundleUtils;

import org.jetbrains.annotations.NotNull;

public class PendingActionStorage {


    @VisibleForTesting
    static final String TABLE = "pending_actions";

    @VisibleForTesting
    static final String FIELD_ID = "_id";
    @VisibleForTesting
    static final String FIELD_TYPE = "type";
    @VisibleForTesting
    static final String FIELD_TITLE = "title";
    @VisibleForTesting
    static final String FIELD_DESC = "description";
    @VisibleForTesting
    static final String FIELD_DESTINATION = "message_destination";
    @VisibleForTesting
    static final String FIELD_ACTION = "message_action";
    @VisibleForTesting
    static final String FIELD_EXTRAS = "bundle";
    @VisibleForTesting
    static final String FIELD_PRIORITY = "priority";

    /**
     * Projection for getActionsByType; it lists every column createFromCursor reads, so none of
     * its getColumnIndex lookups returns -1.
     */
    @VisibleForTesting
    static final String[] ALL_FIELDS = {FIELD_ID, FIELD_TYPE, FIELD_TITLE, FIELD_DESC, FIELD_DESTINATION, FIELD_ACTION, FIELD_EXTRAS, FIELD_PRIORITY};

    private final DatabaseHelper databaseHelper;
    private final Context context;
    private final Logger logger;

    @Inject
    public PendingActionStorage(@NotNull DatabaseHelper databaseHelper,
                                @NotNull Context context,
                                @NotNull Logger logger) {
        this.databaseHelper = databaseHelper;
        this.context = context;
        this.logger = logger;
    }

    /**
     * Stores a pending action item in the database replacing any equal already stored value.
     * @param pendingAction pending action object
     */
    public void store(PendingAction pendingAction) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_TYPE, pendingAction.getType().name());
        cv.put(FIELD_TITLE, pendingAction.getTitle());
        cv.put(FIELD_DESC, pendingAction.getDescription());
        cv.put(FIELD_DESTINATION, pendingAction.getMessage().getDestination());
        cv.put(FIELD_ACTION, pendingAction.getMessage().getAction());
        cv.put(FIELD_PRIORITY, pendingAction.getPriority());
        // The caller's object is updated with the generated id, so a later delete by that same
        // object finds the row.
        if (TextUtils.isEmpty(pendingAction.getId())) {
            pendingAction.setId(UUID.randomUUID().toString());
        }
        cv.put(FIELD_ID, pendingAction.getId());

        Bundle extras = pendingAction.getMessage().getExtraData();
        // Missing extras are written as an empty string; on read, a value that
        // BundleUtils.fromHexString can't turn into a Bundle makes createFromCursor skip the row.
        cv.put(FIELD_EXTRAS, extras == null ? "" : BundleUtils.toHexString(extras));
        // SQLiteDatabase.replace inserts the row, or, on a conflict with a unique constraint of
        // the table, deletes the old row and inserts this one instead of failing.
        databaseHelper.getDatabase().replace(TABLE, "", cv);
    }

    /**
     * Deletes a pending action item from the database.
     * @param action pending action object
     */
    public void delete(@NotNull PendingAction action) {
        logger.debug("[PendingActionStorage][delete] - begin - action: %s", action);
        deleteById(action.getId());
        logger.debug("[PendingActionStorage][delete] - end");
    }

    /**
     * Deletes a pending action item from the database by the given id
     * @param id the pending action's id
     */
    public void deleteById(@NotNull String id) {
        logger.debug("[PendingActionStorage][deleteById] - begin - id: %s", id);
        SQLiteDatabase database = databaseHelper.getDatabase();
        database.delete(TABLE, FIELD_ID + " = ?", new String[]{String.valueOf(id)});
        logger.debug("[PendingActionStorage][deleteById] - end");
    }

    /**
     * Deletes a pending action items from the database of the given type
     * @param pendingActionType the pending action's type
     */
    public void deleteByType(@NotNull PendingActionType pendingActionType) {
        logger.debug("[PendingActionStorage][deleteByType] - begin - pendingActionType: %s", pendingActionType);
        SQLiteDatabase database = databaseHelper.getDatabase();
        // Matches rows whose stored type text is LIKE the enum name inlined into the clause, the
        // same text store writes via name(); if no row matches, nothing is deleted.
        database.delete(TABLE, FIELD_TYPE + " like " + "'" + pendingActionType.name() + "'", null);
        logger.debug("[PendingActionStorage][deleteByType] - end");
    }

    /**
     * Deletes all pending action items from the database
     */
    public void deleteAll() {
        logger.debug("[PendingActionStorage][deleteAll] - begin");
        // A null where clause deletes every row and makes delete return the row count, which is
        // logged.
        int count = databaseHelper.getDatabase().delete(TABLE, null, null);
        logger.debug("[PendingActionStorage][deleteAll] - end - deleted %s", count);
    }

    /**
     * Gets all pending action items from the database.
     * @return collection of pending action items
     */
    public List<PendingAction> getAllActions() {
        SQLiteDatabase database = databaseHelper.getDatabase();
        List<PendingAction> result = new ArrayList<>();
        // A null projection selects all columns; ordering by FIELD_PRIORITY returns the lowest
        // priority values first, e.g. rows with priorities 3, 1, 2 come back as 1, 2, 3.
        Cursor cursor = database.query(TABLE, null, null, null, null, null, FIELD_PRIORITY);
        // A null cursor yields an empty list; otherwise the finally block closes the cursor even
        // if reading a row throws.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Optional<PendingAction> fromCursor = createFromCursor(cursor);
                    if (fromCursor.isPresent()) {
                        result.add(fromCursor.get());
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Same as getAllActions, but limited to rows whose type column equals type.name() exactly,
     * through a bound argument.
     */
    public List<PendingAction> getActionsByType(PendingActionType type) {
        SQLiteDatabase database = databaseHelper.getDatabase();
        List<PendingAction> result = new ArrayList<>();
        final Cursor cursor = database.query(TABLE, ALL_FIELDS, FIELD_TYPE + "=?", new String[]{type.name()}, null, null, FIELD_PRIORITY);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Optional<PendingAction> fromCursor = createFromCursor(cursor);
                    if (fromCursor.isPresent()) {
                        result.add(fromCursor.get());
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    private Optional<PendingAction> createFromCursor(Cursor cursor) {
        // Extras are checked before the type, so a row with unreadable extras is rejected without
        // its type being parsed; both failures return Optional.absent.
        String bundleData = cursor.getString(cursor.getColumnIndex(FIELD_EXTRAS));
        Optional<Bundle> extras = BundleUtils.fromHexString(context, bundleData);
        if (!extras.isPresent()) {
            logger.debug("[%s][createFromCursor] - malformed bundle data!", this.getClass().getSimpleName());
            return Optional.absent();
        }
        String typeStr = cursor.getString(cursor.getColumnIndex(FIELD_TYPE));
        // When forName gives no type for the stored text, the row is skipped rather than throwing.
        Optional<PendingActionType> type = PendingActionType.forName(typeStr);
        if (!type.isPresent()) {
            logger.debug("[%s][createFromCursor] - unsupported pending action type: %s", this.getClass().getSimpleName(), typeStr);
            return Optional.absent();
        }
        String destination = cursor.getString(cursor.getColumnIndex(FIELD_DESTINATION));
        String action = cursor.getString(cursor.getColumnIndex(FIELD_ACTION));
        String title = cursor.getString(cursor.getColumnIndex(FIELD_TITLE));
        String desc = cursor.getString(cursor.getColumnIndex(FIELD_DESC));
        int priority = cursor.getInt(cursor.getColumnIndex(FIELD_PRIORITY));

        PendingAction pendingAction = new PendingAction(type.get(), title, desc, new Message(destination, action, extras.get()));
        // modifyPriority is only called when the stored value differs from the type's own
        // priority. For example, a type with priority 5 stored as 2 gets modifyPriority(2), while
        // a stored 5 leaves the action as constructed.
        if (priority != type.get().getPriority()) {
            pendingAction.modifyPriority(priority);
        }
        // The id is set from the row last, so deletes through this object hit the same row it came
        // from.
        pendingAction.setId(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
        return Optional.of(pendingAction);
    }
}
