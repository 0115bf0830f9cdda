/*
 * Persists server messages in the ds_message table while no connection is available. Each message
 * is put in a Bundle, hex-encoded and inserted with its creation time. pullMessages reads every
 * row oldest first, decodes what it can and then deletes the whole table. Both methods lock on
 * this object.
 */
package net.quaritor.mobicontrol.ds.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.BundleUtils;

public class DsMessageStorage {
	public static final String KEY_MESSAGE = "message";

	private static final String TABLE = "ds_message";
	private static final String FIELD_CREATE_TIME = "create_time";
	private static final String FIELD_PAYLOAD = "payload";

	private final DatabaseHelper dbHelper;
	private final Context context;

	@Inject
	public DsMessageStorage(final DatabaseHelper dbHelper, final Context context) {
		this.dbHelper = dbHelper;
		this.context = context;
	}

	public synchronized void storeMessage(final ServerMessage message) {
		final Bundle serializedMessage = new Bundle();
		serializedMessage.putParcelable(KEY_MESSAGE, message);
		final ContentValues cv = new ContentValues();
		cv.put(FIELD_CREATE_TIME, System.currentTimeMillis());
		// The Bundle is turned into a hex string so the parcelled message fits a text column.
		cv.put(FIELD_PAYLOAD, BundleUtils.toHexString(serializedMessage));
		dbHelper.getDatabase().insert(TABLE, "", cv);
	}

	public synchronized List<ServerMessage> pullMessages() {
		// Rows are sorted by creation time ascending, so messages come back oldest first.
		final Cursor cursor = dbHelper.getDatabase().query(TABLE, null, null, null, null, null, FIELD_CREATE_TIME);
		final List<ServerMessage> result = new ArrayList<ServerMessage>();
		try {
			while (cursor.moveToNext()) {
				final Optional<ServerMessage> serverMessageOptional = parseMessage(cursor);
				if (serverMessageOptional.isPresent()) {
					result.add(serverMessageOptional.get());
				}
			}
		} finally {
			cursor.close();
		}
		// The table is cleared after all rows are read, including rows that failed to decode, so
		// those are discarded. Because both methods are synchronized, no storeMessage call can
		// insert between the read and this delete.
		clearTable();
		return result;
	}

	private void clearTable() {
		dbHelper.getDatabase().delete(TABLE, null, null);
	}

	private Optional<ServerMessage> parseMessage(Cursor cursor) {
		final String serializedMessage = cursor.getString(cursor.getColumnIndex(FIELD_PAYLOAD));
		// The result is absent when the hex text cannot be turned back into a Bundle; such a row
		// is skipped.
		final Optional<Bundle> bundleOptional = BundleUtils.fromHexString(context, serializedMessage);
		Optional<ServerMessage> optional;
		if (bundleOptional.isPresent()) {
			ServerMessage serverMessage = bundleOptional.get().getParcelable(KEY_MESSAGE);
			optional = Optional.fromNullable(serverMessage);
		} else {
			optional = Optional.absent();
		}
		return optional;
	}
}
