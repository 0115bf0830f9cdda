package net.quaritor.ssl.certificate;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * A store of trusted certificates kept in a key store.
 */
public interface CertificateStore {
    int size();

    KeyStore getKeyStore(char[] password);

    /**
     * Stores each hex encoded certificate.
     */
    void storeCertificates(List<String> certificates, char[] password) throws CertificateException;

    /**
     * Stores one hex encoded certificate.
     */
    void storeCertificate(String certificate, char[] password) throws CertificateException;

    void storeCertificate(String alias, char[] password, X509Certificate certificate) throws KeyStoreException;

    void storeCertificate(String alias, byte[] data, char[] password) throws KeyStoreException;

    /**
     * Drops every certificate of the store.
     */
    void resetKeyStore(char[] password);
}
