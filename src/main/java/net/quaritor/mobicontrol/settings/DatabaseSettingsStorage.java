/*
 * Stores settings as name/value rows in one SQLite table, where each name joins a section and a
 * key with the first '.', such as "a_b.c3". Single values are looked up, inserted, updated or
 * deleted by exact name match, while section queries match names with a LIKE pattern on the
 * section plus a dot. The two fromCursor helpers rebuild SettingsStorageSection objects from those
 * rows, using splitSectionAndKey to divide each name back into section and key. Every query cursor
 * is closed in a finally block, and the database is fetched from the helper on each call.
 */
package net.quaritor.mobicontrol.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Settings storage implementation that uses the SQLIte database for storing data.
 */
public class DatabaseSettingsStorage implements SettingsStorage {
    private final DatabaseHelper databaseHelper;

    @Inject
    public DatabaseSettingsStorage(DatabaseHelper databaseHelper) {
        super();

        // Fails at construction rather than on the first database call if no helper is supplied.
        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");
        this.databaseHelper = databaseHelper;
    }

    /**
     * Splits a combined section and key string into a string array. The created array has 2 strings (section and key).
     */
    private static String[] splitSectionAndKey(String sectionAndKey) {
        String section;
        String key;

        // Section-Key relation stored in combined form where section and key
        // parts are separated with the first '.' symbol (e.g. HomeScreen.05).
        // Without a separator the whole string is the section and the key is empty.
        int sep = sectionAndKey.indexOf('.');
        int endIdx = sectionAndKey.length();
        // sep is -1 when there is no dot and 0 for a leading dot, so ".x" becomes section ".x"
        // with an empty key; for "a_b.c3" sep is 3, giving section "a_b" and key "c3", and a name
        // such as "a.b.c" keeps "b.c" as its key.
        if ((sep + 1 > endIdx) || (sep <= 0)) {
            section = sectionAndKey;
            key = "";
        } else {
            key = sectionAndKey.substring(sep + 1);
            section = sectionAndKey.substring(0, sep);
        }

        return new String[]{section, key};
    }

    /**
     * Takes a cursor of SettingsStorageTable with multiple records and creates a List of corresponding SettingsStorageSection objects, from them.
     */
    private static List<SettingsStorageSection> fromCursor(Cursor cursor) {
        // Rows are grouped by section name in a HashMap, so the returned list follows no set
        // order, whatever order the query gave.
        Map<String, SettingsStorageSection> sectionsMap = new HashMap<>();
        // A null cursor yields an empty, unmodifiable list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex(SettingsStorageTable.NAME_COLUMN));
                String value = cursor.getString(cursor.getColumnIndex(SettingsStorageTable.VALUE_COLUMN));
                String[] sectionAndKey = splitSectionAndKey(key);
                SettingsStorageSection section;
                if (sectionsMap.containsKey(sectionAndKey[0])) {
                    section = sectionsMap.get(sectionAndKey[0]);
                } else {
                    section = new SettingsStorageSection(sectionAndKey[0]);
                    sectionsMap.put(section.getName(), section);
                }
                // A name with no dot, such as a bare section row "a", is stored in section "a"
                // under the empty key.
                section.put(sectionAndKey.length > 1 ? sectionAndKey[1] : "", new StorageValue(value));
            }
        }
        List<SettingsStorageSection> sectionsList = new ArrayList<>(sectionsMap.size());
        sectionsList.addAll(sectionsMap.values());
        return Collections.unmodifiableList(sectionsList);
    }

    /**
     * Builds one section from rows that matched a "section.%" pattern, so every name here is
     * expected to have a key part after the dot.
     */
    private static SettingsStorageSection fromCursor(String sectionName, Cursor cursor) {
        SettingsStorageSection result = new SettingsStorageSection(sectionName);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String key = cursor.getString(cursor.getColumnIndex(SettingsStorageTable.NAME_COLUMN));
                String[] sectionAndKey = splitSectionAndKey(key);
                // A row whose key part is empty fails here instead of being put under an empty
                // key.
                Assert.hasLength(sectionAndKey[1], "Invalid settings key: " + key);
                String value = cursor.getString(cursor.getColumnIndex(SettingsStorageTable.VALUE_COLUMN));
                result.put(sectionAndKey[1], StorageValue.fromString(value));

                cursor.moveToNext();
            }
        }
        return result;
    }

    private static String getWhereExpressionNameExact(String keyString) {
        // sqlEscapeString quotes the name and doubles any single quote inside it, so the name is
        // compared as a literal.
        return SettingsStorageTable.NAME_COLUMN + "=" + DatabaseUtils.sqlEscapeString(keyString);
    }

    private static String getWhereExpressionNameLike(String keyString) {
        // For section "a" the pattern is 'a.%', which matches "a.b" but not the bare row "a" nor a
        // suffixed name like "a_b.c".
        return SettingsStorageTable.NAME_COLUMN + " like " + DatabaseUtils.sqlEscapeString(keyString + ".%");
    }

    /**
     * Inserts specified key record into SettingsStorageTable. This operation will not check for its presence, hence it may result in SQLiteException.
     *
     * @param name  Name of the record.
     * @param value Value of the record.
     * @return SQLIte DB row ID of the new record or -1 if operation failed.
     */
    private long insertItem(String name, String value) {
        Assert.hasLength(name, "name can't be null or empty.");
        Assert.notNull(name, "value can't be null or empty.");

        ContentValues initialValues = new ContentValues();
        initialValues.put(SettingsStorageTable.NAME_COLUMN, name);
        initialValues.put(SettingsStorageTable.VALUE_COLUMN, value);

        // Returns the new row id, or -1 when the insert fails.
        return getDb().insert(SettingsStorageTable.TABLE_NAME, null, initialValues);
    }

    /**
     * Edits specified key record in SettingsStorageTable.
     *
     * @param name  Name of the record.
     * @param value Value of the record.
     * @return number of rows affected.
     */
    private long editItem(String name, String value) {
        Assert.hasLength(name, "name can't be null or empty.");
        Assert.notNull(name, "value can't be null or empty.");

        ContentValues values = new ContentValues();
        values.put(SettingsStorageTable.NAME_COLUMN, name);
        values.put(SettingsStorageTable.VALUE_COLUMN, value);

        String where = getWhereExpressionNameExact(name);
        // Updates every row whose name equals this one and returns the number of rows changed.
        return getDb().update(SettingsStorageTable.TABLE_NAME, values, where, null);
    }

    private Cursor getItemByName(String rowName) {
        // Uses the same exact-name test as getWhereExpressionNameExact, with distinct rows only.
        return getDb().query(true, SettingsStorageTable.TABLE_NAME, SettingsStorageTable.COLUMNS, SettingsStorageTable.NAME_COLUMN + "=" + DatabaseUtils.sqlEscapeString(rowName), null, null, null, null, null);
    }

    private SQLiteDatabase getDb() {
        return databaseHelper.getDatabase();
    }

    @Override
    public boolean setValue(@NotNull StorageKey storageObjectKey, @NotNull StorageValue value) {
        // A value holding null is not written and the table is left untouched.
        if (value.isEmpty()) {
            return false;
        }
        Cursor itemByName = null;
        try {
            itemByName = getItemByName(storageObjectKey.toKeyString());
            // Checks whether the name already exists so that an existing row is updated instead of
            // a second row being inserted.
            if (itemByName.getCount() > 0) {
                editItem(storageObjectKey.toKeyString(), value.getString().get());
            } else {
                insertItem(storageObjectKey.toKeyString(), value.getString().get());
            }
        } finally {
            if (itemByName != null) {
                itemByName.close();
            }
        }
        // Returns true once the update or insert call has been made.
        return true;
    }

    @Override
    @NotNull
    public StorageValue getValue(@NotNull StorageKey storageObjectKey) {
        Cursor itemByName = null;
        try {
            itemByName = getItemByName(storageObjectKey.toKeyString());
            if (itemByName.getCount() > 0) {
                itemByName.moveToFirst();
                // Only the first matching row is read.
                return new StorageValue(itemByName.getString(itemByName.getColumnIndex(SettingsStorageTable.VALUE_COLUMN)));
            }
        } finally {
            if (itemByName != null) {
                itemByName.close();
            }
        }
        // A missing name yields a new value holding null, which equals StorageValue.empty() but is
        // not the same instance.
        return new StorageValue(null);
    }

    @Override
    public void deleteKey(@NotNull StorageKey storageObjectKey) {
        Assert.notNull(storageObjectKey, "key parameter can't be null.");
        // Only the exact name is removed: deleting key "a" leaves "a.b" in place.
        String where = getWhereExpressionNameExact(storageObjectKey.toKeyString());
        getDb().delete(SettingsStorageTable.TABLE_NAME, where, null);
    }

    @Override
    @NotNull
    public SettingsStorageSection getSection(String section) {
        Cursor getItemsResultCursor = null;
        try {
            String where = getWhereExpressionNameLike(section);
            getItemsResultCursor = getDb().query(true, SettingsStorageTable.TABLE_NAME, SettingsStorageTable.COLUMNS, where, null, null, null, null, null);

            // The cursor is read fully inside the try, before the finally block closes it.
            return fromCursor(section, getItemsResultCursor);
        } finally {
            if (getItemsResultCursor != null) {
                getItemsResultCursor.close();
            }
        }
    }

    @Override
    public List<SettingsStorageSection> getAllSections() {
        Cursor getItemsResultCursor = null;
        try {
            // Reads every row in the table, so all sections are rebuilt in one pass.
            getItemsResultCursor = getDb().query(true, SettingsStorageTable.TABLE_NAME, SettingsStorageTable.COLUMNS, null, null, null, null, null, null);

            return fromCursor(getItemsResultCursor);
        } finally {
            if (getItemsResultCursor != null) {
                getItemsResultCursor.close();
            }
        }
    }

    private Cursor getRecordsWithSectionPrefix(String sectionPrefix) {
        // For prefix "Dev" the pattern 'Dev%.%' matches "Device.x" and "Dev_1.y", but not a bare
        // "Device" row without a dot.
        String where = SettingsStorageTable.NAME_COLUMN + " like " + DatabaseUtils.sqlEscapeString(sectionPrefix + "%.%");
        return getDb().query(true, SettingsStorageTable.TABLE_NAME, SettingsStorageTable.COLUMNS, where, null, null, null, null, null);
    }

    @Override
    public List<SettingsStorageSection> getSectionsWithPrefix(String sectionPrefix) {
        Cursor getItemsResultCursor = null;
        try {
            getItemsResultCursor = getRecordsWithSectionPrefix(sectionPrefix);
            return fromCursor(getItemsResultCursor);
        } finally {
            if (getItemsResultCursor != null) {
                getItemsResultCursor.close();
            }
        }
    }

    @Override
    public void deleteSection(String sectionName) {
        // Removes rows named "sectionName.key" but not a bare row named just sectionName.
        String where = getWhereExpressionNameLike(sectionName);
        getDb().delete(SettingsStorageTable.TABLE_NAME, where, null);
    }

    @Override
    public void setSection(SettingsStorageSection section) {
        String sectionName = section.getName();
        // Each key is written as "section.key", or as the section name alone when the key is null;
        // keys whose value holds null are skipped.
        for (String key : section.keySet()) {
            StorageValue storageValue = section.get(key);
            Optional<String> value = storageValue.getString();
            if (value.isPresent()) {
                // Writes with insertItem only, with no check for an existing row as setValue does.
                insertItem(key != null ? sectionName + "." + key : sectionName, value.get());
            }
        }
    }
}
