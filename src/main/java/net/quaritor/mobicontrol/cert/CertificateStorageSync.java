package net.quaritor.mobicontrol.cert;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Synchronizes data between local storage and certificate storage.<br>
 * We keep certificate meta information for all native and managed certificates.
 */
@Singleton
public final class CertificateStorageSync {
    private final CertificateMetadataLister storageReadOnly;
    private final CertificateMetadataStorage storage;
    private final Logger logger;

    @Inject
    public CertificateStorageSync(CertificateMetadataLister storageReadOnly,
                                  CertificateMetadataStorage storage,
                                  Logger logger) {
        this.storageReadOnly = storageReadOnly;
        this.storage = storage;
        this.logger = logger;
    }

    /**
     * Makes local metadata match the native list: first adds native entries missing locally, then
     * removes local entries that are not native. Matching relies on CertificateMetadata.equals.
     */
    public void sync() {
        List<CertificateMetadata> targetList = storage.getCertificates();
        List<CertificateMetadata> nativeCerts = storageReadOnly.getCertificates();

        // Add to target any native certificates that are not present there:
        for (CertificateMetadata source : nativeCerts) {
            // Each contains call scans the whole list, so the cost grows with the product of both
            // list sizes.
            if (!targetList.contains(source)) {
                storage.addCertificate(source);
                logger.debug("[%s][sync] Adding native cert: %s, sn: %S",
                        CertificateStorageSync.class.getSimpleName(), source.getIssuerDN(), source.getSerialNumber());
            }
        }

        // Remove all certificates that appear in the target but are not present in the source:
        for (CertificateMetadata cert : targetList) {
            // targetList was read before the additions above, so newly added certificates are not
            // checked again here. They are in nativeCerts anyway.
            if (!nativeCerts.contains(cert)) {
                storage.removeCertificate(cert);
                logger.debug("[%s][sync] Removing cert: %s, sn: %S",
                        CertificateStorageSync.class.getSimpleName(), cert.getIssuerDN(), cert.getSerialNumber());
            }
        }
    }
}
