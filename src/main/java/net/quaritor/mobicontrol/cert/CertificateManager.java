/*
 * Contract for adding, deleting by issuer common name and serial number, and listing certificate
 * metadata.
 */
package net.quaritor.mobicontrol.cert;

import java.util.List;

interface CertificateManager {
    boolean addCertificate(String fileName, byte[] data, String certificateType, String password, String installType);
    boolean deleteCertificate(String issuerCN, String serialNumber);
    List<CertificateMetadata> listCertificates();
}
