package net.quaritor.mobicontrol.cert;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the content and password of the certificates the agent installs, beside their metadata.
 */
public interface CertificateDataStorage {
    void storeData(CertificateMetadata metadata, byte[] certificate, String password);

    @Nullable
    byte[] getData(CertificateMetadata metadata);

    @Nullable
    String getPassword(CertificateMetadata metadata);

    void clear();
}
