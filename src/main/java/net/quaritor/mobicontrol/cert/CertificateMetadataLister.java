package net.quaritor.mobicontrol.cert;

import java.util.List;

/**
 * Lists the metadata of the certificates a store holds.
 */
public interface CertificateMetadataLister {
    List<CertificateMetadata> getCertificates();
}
