/*
 * Stores EmailAccountMapping records in the email_account_id_mapping table through the injected
 * DatabaseHelper and reads them back. Writes use SQLite replace, which inserts a row or overwrites
 * one that conflicts on a unique key, and the saved mapping is returned as a copy carrying the row
 * id. Every read builds its mappings through createEmailAccountIdPairFromCursor and closes its
 * cursor in a finally block. Mappings can be looked up by account type, native id or
 * mobiControlId, or the whole table can be read; clean empties the table.
 */
package net.quaritor.mobicontrol.email.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.collections.Joiner;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;

public class EmailAccountMappingStorage {
    public static final String EQUALS_PARAM = " = ?";

    private static final String TABLE_NAME = "email_account_id_mapping";
    private static final String ID_COLUMN = "_id";
    private static final String MOBICONTROL_ID_COLUMN = "mc_id";
    private static final String NATIVE_ID_COLUMN = "native_id";
    private static final String ACCOUNT_TYPE_COLUMN = "account_type";
    private static final String USER_NAME_COLUMN = "user_name";
    private static final String EMAIL_ADDRESS = "email_address";
    private static final String CONTAINER_ID_COLUMN = "container_id";
    private final DatabaseHelper databaseHelper;

    @Inject
    public EmailAccountMappingStorage(@NotNull DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * Writes _id only when databaseId is positive, so a new mapping (id 0) gets an id from the
     * database. accountType and container must not be null, because both are dereferenced below.
     */
    public EmailAccountMapping storeOrUpdate(EmailAccountMapping account) {
        ContentValues cv = new ContentValues();
        if (account.getDatabaseId() > 0) {
            cv.put(ID_COLUMN, account.getDatabaseId());
        }
        cv.put(MOBICONTROL_ID_COLUMN, account.getMobiControlId());
        cv.put(NATIVE_ID_COLUMN, account.getNativeId());
        cv.put(ACCOUNT_TYPE_COLUMN, account.getAccountType().getInternCode());
        cv.put(USER_NAME_COLUMN, account.getUserName());
        cv.put(EMAIL_ADDRESS, account.getEmailAddress());
        cv.put(CONTAINER_ID_COLUMN, account.getContainer().getId());

        // replace returns -1 on failure, and this method then returns null; otherwise it returns a
        // copy with the returned row id and leaves the argument unchanged.
        long newId = databaseHelper.getDatabase().replace(TABLE_NAME, "", cv);
        return newId == -1 ? null : new EmailAccountMappingBuilder().from(account).withDatabaseId(newId).build();
    }

    public void delete(EmailAccountMapping mapping) {
        // Does nothing for a null mapping or for one that was never saved (databaseId 0 or less).
        // Rows are matched by _id only.
        if (databaseHelper != null && mapping != null && mapping.getDatabaseId() > 0) {
            databaseHelper.getDatabase().delete(TABLE_NAME, ID_COLUMN + EQUALS_PARAM, new String[]{String.valueOf(mapping.getDatabaseId())});
        }
    }

    private static EmailAccountMapping createEmailAccountIdPairFromCursor(final Cursor mappingData) {
        // A null container_id is read as the device container; any other value is resolved with
        // Container.fromId.
        String containerId = getString(mappingData, CONTAINER_ID_COLUMN);
        // account_type holds the intern code that storeOrUpdate wrote, and EmailType.fromString
        // turns it back into a type.
        return new EmailAccountMappingBuilder()
                .withDatabaseId(getLong(mappingData, ID_COLUMN))
                .withMobiControlId(getString(mappingData, MOBICONTROL_ID_COLUMN))
                .withNativeId(getString(mappingData, NATIVE_ID_COLUMN))
                .withUserName(getString(mappingData, USER_NAME_COLUMN))
                .withAccountType(EmailType.fromString(getString(mappingData, ACCOUNT_TYPE_COLUMN)))
                .withEmailAddress(getString(mappingData, EMAIL_ADDRESS))
                .withContainer(containerId == null ? Container.forDevice() : Container.fromId(containerId))
                .build();
    }

    private static long getLong(Cursor cursor, String idColumn) {
        return cursor.getLong(cursor.getColumnIndex(idColumn));
    }

    @NotNull
    private static String getString(Cursor cursor, String idColumn) {
        return cursor.getString(cursor.getColumnIndex(idColumn));
    }

    public List<EmailAccountMapping> getMappingsForAccountTypes(EmailType... accountType) {
        List<EmailAccountMapping> result = new ArrayList<>();

        // Wraps each type's intern code in single quotes and joins them with commas; toSet drops
        // repeated types. For two types with codes x and y, the where clause becomes account_type
        // in ('x','y').
        String types = Joiner.on(",").join(FIterable.of(accountType).map(convertAccountType()).toSet());

        Cursor pairsData = null;
        try {
            pairsData = databaseHelper.getDatabase().query(TABLE_NAME, null, ACCOUNT_TYPE_COLUMN + " in (" + types + ")", null, null, null, null);
            while (pairsData.moveToNext()) {
                result.add(createEmailAccountIdPairFromCursor(pairsData));
            }
        } finally {
            if (pairsData != null) {
                pairsData.close();
            }
        }
        return result;
    }

    /**
     * F lists the result type first: f takes an EmailType and returns its intern code wrapped in
     * single quotes, typed as Object for the joiner.
     */
    private static F<Object, EmailType> convertAccountType() {
        return new F<Object, EmailType>() {
            @Override
            public Object f(EmailType type) {
                return "'" + type.getInternCode() + "'";
            }
        };
    }

    /**
     * Get mcId - nativeId mapping for the specified nativeId
     *
     * @param nativeId          - string to be used as nativeId
     * @return                  - mapping for the specified nativeId, not null
     */
    public Optional<EmailAccountMapping> getMappingByNativeId(String nativeId) {
        Cursor pairsData = null;
        try {
            // The native id is bound as a selection argument, so it needs no quoting.
            pairsData = databaseHelper.getDatabase().query(TABLE_NAME, null, NATIVE_ID_COLUMN + EQUALS_PARAM, new String[]{nativeId}, null, null, null);

            // Only the first matching row is used; any further rows with the same native id are
            // ignored.
            if (pairsData.moveToNext()) {
                return Optional.of(createEmailAccountIdPairFromCursor(pairsData));
            }

            return Optional.absent();
        } finally {
            if (pairsData != null) {
                pairsData.close();
            }
        }
    }

    public Map<String, EmailAccountMapping> getAllMappingsWithId(
            EmailType... accTypes) {
        // Reads the whole table, then filters in memory.
        Collection<EmailAccountMapping> maps = getAllMappings();
        HashMap<String, EmailAccountMapping> result = new HashMap<>();

        // When no types are given the set is empty, so no mapping is kept.
        final Set<EmailType> accountTypes = Sets.newHashSet(accTypes);
        for (EmailAccountMapping mapping : maps) {
            if (accountTypes == null || accountTypes.contains(mapping.getAccountType())) {
                // Keyed by mobiControlId, so when several mappings share one, the last one reached
                // in the set's iteration order replaces the others.
                result.put(mapping.getMobiControlId(), mapping);
            }
        }
        return result;
    }

    public Collection<EmailAccountMapping> getAllMappings() {
        // A HashSet uses equals, so rows that differ only in databaseId or container collapse into
        // a single entry.
        Set<EmailAccountMapping> result = new HashSet<>();

        Cursor mappings = null;
        try {
            mappings = databaseHelper.getDatabase().query(TABLE_NAME, null, null, null, null, null, null);
            while (mappings.moveToNext()) {
                result.add(createEmailAccountIdPairFromCursor(mappings));
            }
        } finally {
            if (mappings != null) {
                mappings.close();
            }
        }
        return result;
    }

    /**
     * Gets mapping for MobiControl id.
     *
     * @param id identifier.
     * @return mapping or null.
     */
    public EmailAccountMapping getAccountMapping(String id) {
        Cursor cursor = null;
        try {
            cursor = databaseHelper.getDatabase().query(TABLE_NAME, null, MOBICONTROL_ID_COLUMN + EQUALS_PARAM,
                    new String[]{id}, null, null, null);
            // Returns null rather than an Optional when nothing matches; if several rows share the
            // id, the first one is used.
            return cursor != null && cursor.moveToNext() ? createEmailAccountIdPairFromCursor(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void clean() {
        // A null where clause deletes every row in the table.
        databaseHelper.getDatabase().delete(TABLE_NAME, null, null);
    }
}
