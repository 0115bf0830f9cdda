/*
 * Checks server certificates for one host in a fixed sequence: reject null or empty chains, pass
 * the key store password to the checker chain builder, then try the subclass's delegating checkers
 * in turn until one accepts. When none accepts and the subclass allows user trust, CertVerifier
 * classifies the chain and a matching dialog is queued on the trust dialog manager, but the call
 * still throws. Subclasses decide the checker set, whether user trust is offered, and what
 * accepting the dialog does.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;
import com.google.inject.Provider;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a base implementation for a certificate trust manager.
 */
abstract class BaseX509TrustManager implements X509TrustManager {
    private static final X509Certificate[] EMPTY_X509CERTIFICATE_ARRAY = {};

    private final TrustCheckerChainBuilder checkerBuilder;
    private final KeyStorePasswordProvider keyStorePasswordProvider;
    private final TrustDialogManager trustDialogManager;
    private final Logger logger;
    private final String hostName;

    protected BaseX509TrustManager(@NotNull TrustCheckerChainBuilder checkerBuilder, @NotNull KeyStorePasswordProvider keyStorePasswordProvider,
                                   @NotNull TrustDialogManager trustDialogManager, @NotNull final String hostName, @NotNull Logger logger) {
        this.checkerBuilder = checkerBuilder;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
        this.trustDialogManager = trustDialogManager;
        this.logger = logger;
        this.hostName = hostName;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null) {
            throw new CertificateException("Null certificate chain was received from server");
        }

        if (chain.length == 0) {
            throw new CertificateException("Empty certificate chain was received from server");
        }

        // The password is set before checking so that the builder is set up by the time the
        // checkers and CertVerifier use it.
        setPassword(getKeyStorePasswordProvider().getPassword());

        final boolean chainNotTrusted = !isChainTrusted(chain, authType);
        if (chainNotTrusted) {
            if (canDoUserTrust()) {
                final CertVerifier certVerifier = new CertVerifier(getCheckerBuilder(), logger);
                final Optional<Provider<SafeDialog>> dialogProvider = getDialogProvider(certVerifier, chain, hostName);
                if (dialogProvider.isPresent()) {
                    // The dialog is only queued; this handshake still fails below, whatever the
                    // user later chooses.
                    trustDialogManager.asyncAction(dialogProvider.get());
                }
            }
            throw new CertificateException("Certificate with Issuer: " + chain[0].getIssuerDN().getName()
                    + " and Subj: " + chain[0].getSubjectDN().getName() + " is not trusted");
        } else {
            logger.info("[ssl][checkServerTrusted] Certificate Verified, allowing connection");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        //ignore
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns a new empty array, so no issuers are advertised.
        return EMPTY_X509CERTIFICATE_ARRAY.clone();
    }


    private Optional<Provider<SafeDialog>> getDialogProvider(CertVerifier certVerifier, X509Certificate[] serverCerts, String hostName) {
        final Optional<CertificateValidationErrorType> type = certVerifier.getCertificateValidationErrorType(serverCerts);
        // No dialog is offered when CertVerifier finds no error type or when the dialog manager
        // returns null for it; fromNullable turns that null into absent.
        return type.isPresent()
                ? Optional.fromNullable(trustDialogManager.getDialogProvider(type.get(), serverCerts[0], hostName, getPositiveClickListener()))
                : Optional.<Provider<SafeDialog>>absent();
    }

    private boolean isChainTrusted(X509Certificate[] chain, String authType) {
        Collection<DelegatingTrustChecker> checkers = getDelegatingTrustCheckers();

        boolean chainTrusted = false;
        // Checkers run in the collection's order, and the first one that returns without throwing
        // decides; an empty collection leaves the chain untrusted. Failures are logged only at
        // debug level.
        for (DelegatingTrustChecker checker : checkers) {
            try {
                checker.checkServerTrusted(chain, authType, hostName);
                chainTrusted = true;
                break;
            } catch (CertificateException e) {
                logger.debug("[BaseX509TrustManager][isChainTrusted] unable to verify certificate with %s", checker.getClass().getName());
            }
        }

        return chainTrusted;
    }

    private void setPassword(char[] password) {
        getCheckerBuilder().setup(password);
    }

    protected KeyStorePasswordProvider getKeyStorePasswordProvider() {
        return keyStorePasswordProvider;
    }

    protected TrustCheckerChainBuilder getCheckerBuilder() {
        return checkerBuilder;
    }

    /**
     * Consulted only after every checker has rejected a non-empty chain.
     */
    protected abstract boolean canDoUserTrust();

    protected abstract Collection<DelegatingTrustChecker> getDelegatingTrustCheckers();

    protected abstract TrustDialogActionListener getPositiveClickListener();
}
