/*
 * Stores certificate inventory rows in the database table "certificate_inventory". Each row holds
 * the metadata of one certificate and, optionally, its content and password. Rows are addressed by
 * issuer DN plus serial through SELECTOR. The single exception is findCertificate, which searches
 * by serial and then narrows by issuer when more than one row shares that serial. storeData only
 * updates an existing row, so addCertificate has to create the row first. Every cursor opened here
 * is closed before the method returns, except the one handed out by getRawData.
 */
package net.quaritor.mobicontrol.cert;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.Nullable;

/**
 * Implements certificate metadata storage backed by database.
 */
@Singleton
public class PersistentCertificateMetadataStorage implements CertificateMetadataStorage, CertificateDataStorage {

    // Internal DB perspectives
    @VisibleForTesting
    static final String[] METADATA_PERSPECTIVE = new String[]{
            Table.FIELD_ALIAS,
            Table.FIELD_SUBJECT,
            Table.FIELD_ISSUER,
            Table.FIELD_NOT_AFTER,
            Table.FIELD_NOT_BEFORE,
            Table.FIELD_SERIAL,
            Table.FIELD_ORIGIN
    };
    /**
     * Projections used when only the password column or only the content column is needed.
     */
    private static final String[] PASSWORD_PERSPECTIVE = new String[]{
            Table.FIELD_PASS
    };
    private static final String[] DATA_PERSPECTIVE = new String[]{
            Table.FIELD_CONTENT
    };

    /**
     * The WHERE clause for one certificate. Its arguments come from getCertificateKey, in issuer,
     * serial order.
     */
    @VisibleForTesting
    static final String SELECTOR = Table.FIELD_ISSUER + " = ? AND " + Table.FIELD_SERIAL + " = ?";

    private final DatabaseHelper databaseHelper;

    @Inject
    public PersistentCertificateMetadataStorage(DatabaseHelper databaseHelper) {
        Assert.notNull(databaseHelper, "databaseHelper parameter can't be null.");
        this.databaseHelper = databaseHelper;
    }

    /**
     * The cursor has to include every column of METADATA_PERSPECTIVE. Both dates are stored as
     * epoch milliseconds, and the origin is stored as an int.
     */
    public static CertificateMetadata fromCursor(Cursor cursor) {
        return new CertificateMetadata(
                cursor.getString(cursor.getColumnIndex(Table.FIELD_ALIAS)),
                cursor.getString(cursor.getColumnIndex(Table.FIELD_SERIAL)),
                cursor.getString(cursor.getColumnIndex(Table.FIELD_SUBJECT)),
                cursor.getString(cursor.getColumnIndex(Table.FIELD_ISSUER)),
                new Date(cursor.getLong(cursor.getColumnIndex(Table.FIELD_NOT_BEFORE))),
                new Date(cursor.getLong(cursor.getColumnIndex(Table.FIELD_NOT_AFTER))),
                Origin.fromInt(cursor.getInt(cursor.getColumnIndex(Table.FIELD_ORIGIN)))
        );
    }

    @Override
    public void addCertificate(CertificateMetadata certificateData) {
        ContentValues cv = certificateToContentValues(certificateData);
        // SQLiteDatabase.replace inserts the row, or replaces any existing row that conflicts with
        // it on a unique constraint of the table.
        databaseHelper.getDatabase().replace(Table.NAME, null, cv);
    }

    @Override
    public void removeCertificate(CertificateMetadata certificateData) {
        databaseHelper.getDatabase().delete(Table.NAME, SELECTOR, getCertificateKey(certificateData));
    }

    @Override
    @Nullable
    public CertificateMetadata findCertificate(String issuerCN, String serialNumber) {
        Cursor certificatesCursor = databaseHelper.getDatabase().query(
                Table.NAME,
                METADATA_PERSPECTIVE,
                Table.FIELD_SERIAL + " = ?",
                new String[]{serialNumber},
                null,
                null,
                null);

        if (certificatesCursor == null) {
            return null;
        }

        try {
            CertificateMetadata result = null;
            int count = certificatesCursor.getCount();
            if (count == 0) {
                result = null;
            } else if (count == 1) {
                if (certificatesCursor.moveToNext()) {
                    result = fromCursor(certificatesCursor);
                }
            } else {
                // If needToBeParsed is false, issuerCN is compared with the common name taken from
                // the stored issuer DN. In every case it is also compared with the stored value as
                // a whole.
                boolean needToBeParsed = CertificateHelper.needToBeParsed(issuerCN);
                while (certificatesCursor.moveToNext()) {
                    String issuerInDataBase = certificatesCursor.getString(
                            certificatesCursor.getColumnIndex(Table.FIELD_ISSUER));
                    // issuer Cns can be equal but the full issuer dn - different
                    if ((!needToBeParsed && CertificateHelper.isEqualCN(issuerCN,
                            CertificateHelper.getCommonName(issuerInDataBase)))
                            || CertificateHelper.isEqualCN(issuerCN, issuerInDataBase)) {
                        result = fromCursor(certificatesCursor);
                        break;
                    }
                }
            }
            return result;

        } finally {
            certificatesCursor.close();
        }
    }

    @Override
    public String findAlias(String issuerCN, String serialNumber) {
        // Uses the same serial-first lookup as findCertificate.
        CertificateMetadata metadata = findCertificate(issuerCN, serialNumber);
        return metadata == null ? null : metadata.getAlias();
    }

    @Override
    @Nullable
    public Cursor getRawData(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return databaseHelper.getDatabase().query(Table.NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public void clear() {
        // Deletes every row, whether or not content has been stored for it.
        databaseHelper.getDatabase().delete(Table.NAME, null, null);
    }

    @Override
    public List<CertificateMetadata> getCertificates() {
        List<CertificateMetadata> result = new ArrayList<>();
        // Sorted by alias.
        Cursor certCursor = databaseHelper.getDatabase().query(
                Table.NAME,
                METADATA_PERSPECTIVE,
                null,
                null,
                null,
                null,
                Table.FIELD_ALIAS
        );
        if (certCursor != null)
            try {
                while (certCursor.moveToNext())
                    result.add(fromCursor(certCursor));
            } finally {
                certCursor.close();
            }
        return result;
    }

    @Override
    public void storeData(CertificateMetadata metadata, byte[] certificate, String password) {
        // The content and password are put on the row that already matches the metadata's issuer
        // and serial. If there is no such row, the update changes nothing.
        ContentValues cv = new ContentValues();
        cv.put(Table.FIELD_CONTENT, certificate);
        cv.put(Table.FIELD_PASS, password);
        databaseHelper.getDatabase().update(Table.NAME, cv, SELECTOR, getCertificateKey(metadata));
    }

    private static String[] getCertificateKey(CertificateMetadata metadata) {
        return new String[]{metadata.getIssuerDN(), metadata.getSerialNumber()};
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
            value = "PZLA_PREFER_ZERO_LENGTH_ARRAYS",
            justification = "Some API actually rely on null as certificate data as indicator of absent certificate"
    )
    @Nullable
    public byte[] getData(CertificateMetadata metadata) {
        Cursor cursor = databaseHelper.getDatabase().query(
                Table.NAME,
                DATA_PERSPECTIVE,
                SELECTOR,
                getCertificateKey(metadata),
                null,
                null,
                null,
                null
        );
        if (cursor != null)
            try {
                if (cursor.moveToFirst())
                    return cursor.getBlob(cursor.getColumnIndex(Table.FIELD_CONTENT));
            } finally {
                cursor.close();
            }
        return null;
    }

    @Override
    @Nullable
    public String getPassword(CertificateMetadata metadata) {
        Cursor cursor = databaseHelper.getDatabase().query(
                Table.NAME,
                PASSWORD_PERSPECTIVE,
                SELECTOR,
                getCertificateKey(metadata),
                null,
                null,
                null,
                null
        );
        if (cursor != null)
            try {
                if (cursor.moveToFirst())
                    return cursor.getString(cursor.getColumnIndex(Table.FIELD_PASS));
            } finally {
                cursor.close();
            }
        return null;
    }

    @VisibleForTesting
    static ContentValues certificateToContentValues(CertificateMetadata certificateData) {
        ContentValues cv = new ContentValues();
        cv.put(Table.FIELD_ALIAS, certificateData.getAlias());
        cv.put(Table.FIELD_SUBJECT, certificateData.getSubjectDN());
        cv.put(Table.FIELD_ISSUER, certificateData.getIssuerDN());
        cv.put(Table.FIELD_SERIAL, certificateData.getSerialNumber());
        cv.put(Table.FIELD_NOT_BEFORE, certificateData.getNotBefore().getTime());
        cv.put(Table.FIELD_NOT_AFTER, certificateData.getNotAfter().getTime());
        cv.put(Table.FIELD_ORIGIN, certificateData.getOrigin().intValue());
        return cv;
    }

    @VisibleForTesting
    static final class Table {
        @VisibleForTesting
        static final String NAME = "certificate_inventory";
        @VisibleForTesting
        static final String FIELD_ALIAS = "alias";
        @VisibleForTesting
        static final String FIELD_SUBJECT = "subject";
        @VisibleForTesting
        static final String FIELD_ISSUER = "issuer";
        @VisibleForTesting
        static final String FIELD_SERIAL = "serial";
        @VisibleForTesting
        static final String FIELD_NOT_BEFORE = "not_before";
        @VisibleForTesting
        static final String FIELD_NOT_AFTER = "not_after";
        @VisibleForTesting
        static final String FIELD_ORIGIN = "origin";
        @VisibleForTesting
        static final String FIELD_CONTENT = "content";
        @VisibleForTesting
        static final String FIELD_PASS = "pass";
    }
}
