/*
 * Checks a server certificate chain against one certificate store through a platform
 * X509TrustManager, then verifies that the leaf certificate matches the host. setupTrustManager
 * must run first: it opens the store with a password, builds the trust manager and keeps it in a
 * field that checkServerTrusted, hasCerts and getX509TrustManager all read. Subclasses supply the
 * store and can replace the check.
 */
package net.quaritor.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.annotation.Nullable;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.ssl.certificate.CertificateStore;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper for TrustManager.
 */
public class DelegatingTrustChecker {

    /**
     * Null until setupTrustManager succeeds; a failed setup leaves the previous value in place.
     */
    private X509TrustManager trustManager;
    private final DefaultHostnameVerifier hostnameVerifier;
    private final Logger logger;
    /**
     * May be null, in which case the platform's default trust anchors are used and hasCerts counts
     * those instead.
     */
    private final CertificateStore certificateStore;

    public DelegatingTrustChecker (@Nullable CertificateStore keyStore,
                                   DefaultHostnameVerifier hostnameVerifier,
                                   Logger logger) {


        this.hostnameVerifier = hostnameVerifier;
        this.logger = logger;
        this.certificateStore = keyStore;
    }

    /**
     * Chain validation runs before hostname verification, so a hostname error is reported only for
     * a chain that already passed. The hostname SSLException is logged and wrapped as
     * CertificateException, the only checked type callers see.
     */
    public void checkServerTrusted (X509Certificate[] chains, String authType, String hostName)
            throws CertificateException {

        if (!hasCerts()) {
            throw new CertificateException("No Root Certs to verify Server Certificate against");
        } else {
            trustManager.checkServerTrusted(chains, authType);
            try {
                secondStepVerification(chains, hostName);
            } catch (SSLException e) {
                getLogger().error("[ssl] Error occurred", e);
                throw new CertificateException("Hostname Verification Failed", e);
            }
        }
    }

    public X509TrustManager getX509TrustManager() {
        return trustManager;
    }

    /**
     * With a store, the answer is whether the store holds at least one entry. Without one, it is
     * whether the trust manager exists and accepts at least one issuer. For example, an empty
     * store yields false even if default anchors exist.
     */
    public boolean hasCerts () {
        boolean result = true;
        if (certificateStore == null) {
            if (trustManager == null) {
                result = false;
            } else {
                X509Certificate[] acceptedCerts = trustManager.getAcceptedIssuers();
                if (acceptedCerts.length <= 0) {
                    result = false;
                }
            }
        } else {
            int size = certificateStore.size();
            if (size <= 0) {
                result = false;
            }
        }
        return result;

    }

    /**
     * The password is used only when a store is configured. If the store is absent or getKeyStore
     * returns null, TrustManagerFactory.init(null) falls back to the platform's default trust
     * anchors. Algorithm and key store errors are logged, not thrown.
     */
    public void setupTrustManager(char[] password) {

        try {
            KeyStore store = null;
            if (certificateStore != null) {
                store = certificateStore.getKeyStore(password);
            }

            if (store != null) {
                getLogger().debug("[ssl]set password for checker [%s] storage size[%s]", this.getClass().getSimpleName(), certificateStore.size());
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(store);
            trustManager = findX509TrustManager(trustManagerFactory);
        } catch (NoSuchAlgorithmException e) {
            getLogger().error("[ssl]error getting TrustManagerFactory", e);
        } catch (KeyStoreException e) {
            getLogger().error("[ssl]error getting TrustManagerFactory", e);
        }
    }

    protected Logger getLogger() {
        return logger;
    }

    @Nullable
    private static X509TrustManager findX509TrustManager(@NotNull TrustManagerFactory trustManagerFactory) {
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    /**
     * Only certs[0], the server's own certificate, is checked against the host. The chain must be
     * non-empty, which the trust manager check that runs before this already requires.
     */
    private void secondStepVerification(X509Certificate[] certs, String hostName) throws SSLException {

        X509Certificate deploymentServerCertificate = certs[0];
        hostnameVerifier.verifyHostNameOrIp(hostName, deploymentServerCertificate);

    }

}
