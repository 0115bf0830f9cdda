/*
 * Classifies why a server certificate chain failed, so that a trust dialog can be chosen.
 * getCertificateValidationErrorType() tests the leaf for not-yet-valid, then for expired, then
 * walks issuer links from the leaf through the received chain plus the builder's accepted issuers.
 * It returns the first error found, or absent if there is none. Null or empty chains report no
 * error, and failures inside the checks are logged and turned into a boolean instead of being
 * thrown.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

/**
 * Detects and checks for any certificate verification error and return the error type.
 *
 */
class CertVerifier {

    private final Logger logger;
    private final TrustCheckerChainBuilder builder;


    public CertVerifier(TrustCheckerChainBuilder builder, Logger logger) {
        this.logger = logger;
        this.builder = builder;
    }

    public boolean isCertificateTimeInvalid(X509Certificate[] serverChain) {
        return nonEmpty(serverChain) && checkCertTimeInvalid(serverChain[0]);
    }


    public boolean isCertificateExpired(X509Certificate[] serverChain) {
        return nonEmpty(serverChain) && checkCertificateExpiration(serverChain[0]);
    }

    public boolean isCertificateChainIncomplete(X509Certificate[] serverChain) {
        return nonEmpty(serverChain) && checkCertificateChainIncomplete(serverChain);
    }


    /**
     * checkValidity() tests against the current time, and only CertificateNotYetValidException
     * counts here; an expired certificate is logged as an error and yields false.
     */
    private boolean checkCertTimeInvalid(X509Certificate cert) {
        try {
            cert.checkValidity();
        } catch (CertificateNotYetValidException e) {
            return true;
        } catch (CertificateException ex) {
            logger.error("Exception", ex);
        }
        return false;
    }

    /**
     * Mirrors the check above: only CertificateExpiredException yields true, so a not-yet-valid
     * certificate is logged and reported as not expired.
     */
    private boolean checkCertificateExpiration(X509Certificate cert) {
        try {
            cert.checkValidity();
        } catch (CertificateExpiredException e) {
            return true;
        } catch (CertificateException ex) {
            logger.error("Exception", ex);
        }
        return false;
    }

    private boolean checkCertificateChainIncomplete(X509Certificate[] chain) {
        boolean hasCertificateIncompleteChain = true;
        Optional<X509Certificate> cert = Optional.fromNullable(chain[0]);
        try {

            // Candidate issuers are the received chain first and then the accepted issuers, so
            // findCert prefers a matching certificate sent by the server.
            final List<X509Certificate> fullChain = new ArrayList<>();
            fullChain.addAll(Arrays.asList(chain));

            fullChain.addAll(builder.getAcceptedIssuers());

            while (true) {
                final Optional<X509Certificate> issuerCert = findCert(cert.get().getIssuerX500Principal(), fullChain);
                if (!issuerCert.isPresent()) {
                    logger.error("[checkServerTrusted] incomplete chain");
                    throw new CertificateException("incomplete chain");
                }
                cert.get().verify(issuerCert.get().getPublicKey());
                cert = issuerCert;
                if (issuerCert.get().getSubjectX500Principal().equals(issuerCert.get().getIssuerX500Principal())) {
                    break;
                }
            }
            // Reached only when every link has verified; a missing issuer or any verification
            // failure jumps to a catch and leaves the result true.
            hasCertificateIncompleteChain = false;
        } catch (CertificateException e) {
            logger.error("exception", e);
        } catch (NoSuchAlgorithmException e) {
            logger.error("exception", e);
        } catch (InvalidKeyException e) {
            logger.error("exception", e);
        } catch (NoSuchProviderException e) {
            logger.error("exception", e);
        } catch (SignatureException e) {
            logger.error("exception", e);
        }
        return hasCertificateIncompleteChain;
    }

    private static Optional<X509Certificate> findCert(final X500Principal issuer, final List<X509Certificate> list) {
        return FIterable.of(list).findFirst(new Predicate<X509Certificate>() {
            @Override
            public Boolean f(X509Certificate cert) {
                return cert.getSubjectX500Principal().equals(issuer);
            }
        });
    }

    private static boolean nonEmpty(X509Certificate[] serverChain) {
        return serverChain != null && serverChain.length > 0;
    }


    Optional<CertificateValidationErrorType> getCertificateValidationErrorType(X509Certificate[] serverCerts) {
        Optional<CertificateValidationErrorType> type;
        // The order sets priority: a certificate that is both not yet valid and badly chained
        // reports only CERT_TIME_IS_NOT_VALID, and the chain walk runs only when neither date
        // check matched.
        if (isCertificateTimeInvalid(serverCerts)) {
            type = Optional.of(CertificateValidationErrorType.CERT_TIME_IS_NOT_VALID);
        } else if (isCertificateExpired(serverCerts)) {
            type = Optional.of(CertificateValidationErrorType.CERT_EXPIRED);
        } else if (isCertificateChainIncomplete(serverCerts)) {
            type = Optional.of(CertificateValidationErrorType.GENERAL_CERT_ERROR);
        } else {
            type = Optional.absent();
        }
        return type;
    }

}
