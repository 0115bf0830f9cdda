package net.quaritor.mobicontrol.cert;

import android.database.Cursor;

import org.jetbrains.annotations.Nullable;

public interface CertificateMetadataStorage extends
        CertificateMetadataLister {
    void addCertificate(CertificateMetadata metadata);
    /**
     * Lookups use issuer common name plus serial number, and these return null when nothing
     * matches.
     */
    @Nullable
    CertificateMetadata findCertificate(String issuerCommonName, String serialNumber);
    void removeCertificate(CertificateMetadata metadata);
    void clear();

    @Nullable Cursor getRawData(String[] projection, String selection, String[] selectionArgs, String sortOrder);

    /**
     * Finds certificate alias by issuer common name and serial number
     *
     * @param issuerCommonName issuer common name
     * @param serialNumber serial number
     * @return The alias if found, otherwise null
     */
    @Nullable
    String findAlias(String issuerCommonName, String serialNumber);
}
