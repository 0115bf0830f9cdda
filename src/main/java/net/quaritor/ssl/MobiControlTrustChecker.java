/*
 * Trust checker bound to the store injected under the MobiControlPKI qualifier. Apart from a debug
 * log line on construction, it behaves exactly as DelegatingTrustChecker and needs
 * setupTrustManager before any check.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.MobiControlPKI;

public class MobiControlTrustChecker extends DelegatingTrustChecker {

    @Inject
    public MobiControlTrustChecker(@MobiControlPKI CertificateStore localKeyStore,
                                   DefaultHostnameVerifier hostnameVerifier,
                                   Logger logger) throws NoSuchAlgorithmException, KeyStoreException {
        super(localKeyStore, hostnameVerifier, logger);
        logger.debug("[MobiControlTrustChecker][constructor]");
    }
}
