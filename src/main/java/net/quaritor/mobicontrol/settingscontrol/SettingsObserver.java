/*
 * Watches a content URI and reports each setting whose value is new or changed to DS as a custom
 * message on the message bus. The observer keeps the last snapshot of the URI's name/value rows in
 * lastConfig. Each onChange queries the rows again, diffs them against that snapshot and then
 * replaces it. loadLastConfig must run before the first onChange, since the diff reads lastConfig
 * and it starts out null.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Reports changed name/value settings of a content URI to DS.
 */
@SuppressWarnings("UnusedParameters")
public class SettingsObserver extends ContentObserver {
    private final MessageBus messageBus;
    private final Uri contentUri;
    private final ContentResolver contentResolver;
    private final Logger logger;
    private Map<String, String> lastConfig;

    public SettingsObserver(final ContentResolver contentResolver,
                            final Logger logger,
                            final MessageBus messageBus,
                            final Uri contentUri) {
        // With a null Handler, onChange runs directly on the thread that delivers the notification
        // rather than being posted to a looper.
        super(null);
        this.messageBus = messageBus;
        this.contentUri = contentUri;
        this.contentResolver = contentResolver;
        this.logger = logger;
    }

    /**
     * Takes the baseline snapshot, so settings already present at this point are reported later
     * only if their value changes.
     */
    void loadLastConfig() {
        setLastConfig(convertToList(getCurrentCursor()));
    }

    @Override
    public void onChange(final boolean selfChange) {
        final Map<String, String> changedUris = getChangedUris();

        for (final Map.Entry<String, String> pair : changedUris.entrySet()) {
            final String message = "URI:" + contentUri.toString() + " SETTING:" + pair.getKey() + " VALUE:" + pair.getValue();
            logger.debug("[BaseObserver][onChange] item changed: " + message);
            messageBus.sendMessageSilently(DsMessage.make(message, McEvent.CUSTOM_MESSAGE));
        }
    }

    private void setLastConfig(final Map<String, String> query) {
        lastConfig = query;
    }

    /**
     * Returns only non-null values that differ from the snapshot or have no entry in it: last
     * {a=1, b=2} and current {a=1, b=3, c=4} give {b=3, c=4}. Keys that vanished or turned null
     * are left out, and the snapshot is replaced even when nothing changed.
     */
    private Map<String, String> getChangedUris() {
        final Map<String, String> returnList = new HashMap<>();
        final Map<String, String> currentPairs = convertToList(getCurrentCursor());

        for (final Map.Entry<String, String> currentEntry : currentPairs.entrySet()) {
            final String lastValue = lastConfig.get(currentEntry.getKey());
            final String currentValue = currentEntry.getValue();
            if (currentValue != null && !currentValue.equals(lastValue)) {
                returnList.put(currentEntry.getKey(), currentValue);
                logger.debug("adding " + currentEntry.getKey() + " " + currentEntry.getValue());
            }
        }

        setLastConfig(currentPairs);
        return returnList;
    }

    /**
     * If a name appears in more than one row, the last row wins. A null cursor gives an empty map;
     * as the new snapshot, that makes the next change report every setting. The cursor is closed
     * in finally even if reading fails.
     */
    private Map<String, String> convertToList(final Cursor query) {
        final Map<String, String> returnList = new HashMap<>();
        if (query != null) {
            try {
                while (query.moveToNext()) {
                    final String name = query.getString(query.getColumnIndex("name"));
                    final String value = query.getString(query.getColumnIndex("value"));
                    returnList.put(name, value);
                }
            } finally {
                query.close();
            }
        }
        return returnList;
    }

    /**
     * The projection must keep the "name" and "value" columns that convertToList looks up; the
     * query may return null, which convertToList handles.
     */
    private Cursor getCurrentCursor() {
        final String[] projection = new String[]{"name", "value"};
        final Cursor query = contentResolver.query(contentUri, projection, null, null, null);
        logger.debug("[SettingsObserver][getCurrentCursor] size: " + (query == null ? 0 : query.getCount()));
        return query;
    }

}
