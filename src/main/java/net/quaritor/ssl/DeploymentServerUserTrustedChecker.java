/*
 * Trust checker for certificates the user accepted by hand. Instead of validating the chain, it
 * accepts a server only if its leaf certificate is stored byte for byte in the user-trusted store.
 * The store is opened with the password from KeyStorePasswordProvider on each check. This path
 * never uses the trust manager built by setupTrustManager, and it does no hostname verification.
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
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;

import org.jetbrains.annotations.NotNull;

/**
 * user trusted certificate checker.
 */
public class DeploymentServerUserTrustedChecker extends DelegatingTrustChecker {

    private final CertificateStore userTrustedKeyStore;
    private final KeyStorePasswordProvider keyStorePasswordProvider;

    /**
     * Use user trusted PKI
     */
    @Inject
    public DeploymentServerUserTrustedChecker(@DeploymentServerUserTrustedPKI CertificateStore userTrustedKeyStore,
                                              DefaultHostnameVerifier hostnameVerifier,
                                              Logger logger,
                                              KeyStorePasswordProvider keyStorePasswordProvider) {
        super(userTrustedKeyStore, hostnameVerifier, logger);
        this.userTrustedKeyStore = userTrustedKeyStore;

        this.keyStorePasswordProvider = keyStorePasswordProvider;

    }

    /**
     * Checks that the server certificate is found in user certificate storage and matches it by content.
     *
     * @param chains   The peer certificate chain.
     * @param authType The authentication type based on the client certificate.
     */
    @Override
    public void checkServerTrusted(@NotNull X509Certificate[] chains, String authType, String hostName) throws CertificateException {
        if (hasCerts()) {
            try {
                doCheckServerTrusted(chains);
            } catch (KeyStoreException e) {
                throw new CertificateException(e);
            }
        } else {
            throw new CertificateException("No certificate entries found in user certificate storage");
        }
    }

    private void doCheckServerTrusted(X509Certificate[] chains) throws KeyStoreException, CertificateException {
        // getCertificateAlias finds an entry whose certificate matches chains[0], and the encoded
        // bytes are then compared with the stored entry. For example, a server presenting a
        // renewed certificate with the same subject finds no alias and fails with the not-found
        // message.
        KeyStore keyStore = userTrustedKeyStore.getKeyStore(keyStorePasswordProvider.getPassword());
        String alias = keyStore.getCertificateAlias(chains[0]);
        if (alias != null) {
            Certificate cert = keyStore.getCertificate(alias);
            if (!Arrays.equals(cert.getEncoded(), chains[0].getEncoded())) {
                throw new CertificateException("The certificate with hash " + chains[0].getSubjectDN() + " is not trusted.");
            }
        } else {
            throw new CertificateException("The certificate with hash " + chains[0].getSubjectDN() + " is not found in the user certificate storage");
        }
    }
}
