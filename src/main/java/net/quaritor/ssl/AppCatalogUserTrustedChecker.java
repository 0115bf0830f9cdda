/*
 * Trusts a server only when its leaf certificate is present, byte for byte, in the app catalog
 * user-trusted key store. An empty store fails at once; otherwise the store is opened with the
 * provided password and searched for the certificate. Key store errors are rethrown as
 * CertificateException, so callers see a single failure type.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.ssl.certificate.CertificateStore;

import org.jetbrains.annotations.NotNull;

/**
 * Delegating Trust checker for AppCatalog user trusted certificates.
 * The user trusted certificates are added via dialog UI.
 */
public class AppCatalogUserTrustedChecker extends DelegatingTrustChecker {

    private final CertificateStore userTrustedKeyStore;
    private final KeyStorePasswordProvider keyStorePasswordProvider;

    /**
     * Create new instance of the checker.
     *
     * @param userTrustedPki         certificate store
     * @param defaultHostnameVerifier hostname verifier
     * @param logger                 application logger
     * @param keyStorePasswordProvider key store password provider
     */
    @Inject
    public AppCatalogUserTrustedChecker(@NotNull @AppCatalogUserTrustedPKI CertificateStore userTrustedPki,
                                        @NotNull DefaultHostnameVerifier defaultHostnameVerifier, @NotNull Logger logger,
                                        @NotNull KeyStorePasswordProvider keyStorePasswordProvider ) {
        super(userTrustedPki, defaultHostnameVerifier, logger);
        this.userTrustedKeyStore = userTrustedPki;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
    }

    @Override
    public void checkServerTrusted(@NotNull X509Certificate[] x509Certificates, String authType, String hostName) throws CertificateException {
        // hasCerts() comes from the superclass; when the store has no entries, the lookup below is
        // skipped.
        if (!hasCerts()) {
            throw new CertificateException("No certificate entries found in user certificate storage");
        } else {
            try {
                this.doCheckServerTrusted(x509Certificates);
            } catch (KeyStoreException e) {
                throw new CertificateException(e);
            }
        }

    }

    private void doCheckServerTrusted(X509Certificate[] x509Certificates) throws KeyStoreException, CertificateException {
        KeyStore keyStore = this.userTrustedKeyStore.getKeyStore(this.keyStorePasswordProvider.getPassword());
        // Only the first certificate of the chain, the server's own, is checked and intermediates
        // are ignored; the key store returns null when no entry matches it.
        String certHash = keyStore.getCertificateAlias(x509Certificates[0]);
        if (certHash == null) {
            throw new CertificateException("The certificate with hash " + x509Certificates[0].getSubjectDN() +
                    " is not found in the user certificate storage");
        } else {
            Certificate certificate = keyStore.getCertificate(certHash);
            // The stored entry's DER bytes are compared with the server's, so trust requires an
            // exact encoding match.
            if(!Arrays.equals(certificate.getEncoded(), x509Certificates[0].getEncoded())) {
                throw new CertificateException("The certificate with hash " + x509Certificates[0].getSubjectDN() +
                        " is not trusted.");
            }
        }
    }
}
