package net.quaritor.mobicontrol.messagecenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.Nullable;

public class MessageCenterStorage {

    @VisibleForTesting
    static final String TABLE = "messages";

    @VisibleForTesting
    static final String FIELD_ID = "_id";

    @VisibleForTesting
    static final String FIELD_TEXT = "text";

    @VisibleForTesting
    static final String FIELD_DATE = "date";

    @VisibleForTesting
    static final String FIELD_READ = "read";

    @VisibleForTesting
    static final String FIELD_TIMEOUT = "timeout";

    @VisibleForTesting
    static final String FIELD_TYPE = "msg_type";


    private final DatabaseHelper databaseHelper;

    @Inject
    public MessageCenterStorage(DatabaseHelper databaseHelper) {
        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");

        this.databaseHelper = databaseHelper;
    }


    public void store(final MessageEntryItem message) {
        final ContentValues cv = new ContentValues();
        cv.put(FIELD_TEXT, message.getText());
        cv.put(FIELD_DATE, message.getDate().getTime());
        cv.put(FIELD_READ, message.isRead() ? 1 : 0);
        cv.put(FIELD_TIMEOUT, message.getTimeout());
        cv.put(FIELD_TYPE, message.getType());

        if (TextUtils.isEmpty(message.getId())) {
            message.setId(UUID.randomUUID().toString());
        }

        cv.put(FIELD_ID, message.getId());

        final SQLiteDatabase database = databaseHelper.getDatabase();
        database.replace(TABLE, "", cv);
    }

    public void delete(final String id) {
        final SQLiteDatabase database = databaseHelper.getDatabase();
        database.delete(TABLE, FIELD_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)), null);
    }

    public void deleteAll() {
        final SQLiteDatabase database = databaseHelper.getDatabase();
        database.delete(TABLE, null, null);
    }

    public List<MessageEntryItem> getAllMessages() {
        return getItems(null);
    }

    private static MessageEntryItem createFromCursor(final Cursor cursor) {
        final String text = cursor.getString(cursor.getColumnIndex(FIELD_TEXT));
        final Date date = new Date(cursor.getLong(cursor.getColumnIndex(FIELD_DATE)));
        final boolean read = cursor.getInt(cursor.getColumnIndex(FIELD_READ)) == 1;
        final int timeout = cursor.getInt(cursor.getColumnIndex(FIELD_TIMEOUT));
        final int type = cursor.getInt(cursor.getColumnIndex(FIELD_TYPE));
        final MessageEntryItem message = new MessageEntryItem(text, date, read, timeout, type);
        message.setId(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
        return message;
    }

    @Nullable
    public MessageEntryItem getItem(final String id) {
        final List<MessageEntryItem> result = getItems(FIELD_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)));

        return result.isEmpty() ? null : result.get(0);
    }

    public List<MessageEntryItem> getUnreadItems() {
        return getItems(FIELD_READ + " = '0'");
    }

    private List<MessageEntryItem> getItems(@Nullable final String selection) {
        final SQLiteDatabase database = databaseHelper.getDatabase();
        final List<MessageEntryItem> result = new ArrayList<>();
        final Cursor cursor = database.query(TABLE, null, selection, null, null, null, FIELD_DATE + " DESC");
        if (cursor != null) {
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
}
