package net.quaritor.mobicontrol.cert;

/**
 * Private credential storage manager interface
 */
public interface CredentialStorageManager {
    /**
     * Install selected certificate into credential storage.
     *
     * @param certAlias           Certificate alias
     * @param certificate         Installed certificate
     * @param certificateType     Certificate type (PKCS12 or CERT)
     * @param certificatePassword Certificate password
     * @return true if certificate is installed, otherwise false
     */
    boolean installCertificate(String certAlias, byte[] certificate, String certificateType, String certificatePassword);

    /**
     * Check if certificate with specified alias installed.
     *
     * @param certAlias Certificate alias
     * @return true if certificate installed, otherwise false
     */
    boolean isCertificateInstalled(String certAlias);

    /**
     * Remove selected cert from credential storage.
     * @param alias Certificate alias
     * @param caCertificate A flag that indicates whether the certificate is a CA certificate.
     * @return true if certificate has been removed, otherwise false
     */
    boolean removeCertificate(String alias, boolean caCertificate);
}
