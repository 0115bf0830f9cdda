/*
 * Checks that a server certificate belongs to the host being contacted, unless the user-trusted
 * root store reports that the user already trusted it. verifyHostNameOrIp first compares the host
 * with the subject common name, then falls back to subject alternative names. An IP host is
 * matched literally against string entries by verifyIpAddress. Any other host goes through the
 * Apache AbstractVerifier path, which reaches the overridden three-argument verify. Every failure
 * surfaces as SSLException.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import java.net.InetSocketAddress;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.SSLException;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.cert.CertificateHelper;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.jetbrains.annotations.NotNull;

public class DefaultHostnameVerifier extends AbstractVerifier {
    /**
     * Passed as the strict flag to AbstractVerifier, so its non-strict wildcard rule applies.
     */
    public static final boolean STRICT_WITH_SUB_DOMAINS = false;
    private final RootCertificateStorage rootCertificateStorage;

    @Inject
    public DefaultHostnameVerifier(@NotNull RootCertificateStorage rootCertificateStorage) {
        this.rootCertificateStorage = rootCertificateStorage;
    }

    /**
     * An exact match with the common name accepts at once, e.g. host "server1" against CN
     * "server1". Otherwise a missing or empty alternative-name list fails before the IP check is
     * even reached.
     */
    public void verifyHostNameOrIp(String hostName, X509Certificate deploymentServerCertificate) throws SSLException {
        // When the user has explicitly trusted a certificate, hostname checks are skipped entirely
        // and the method returns without error.
        if (!rootCertificateStorage.isUserTrusted()) {
            String certificateSubjectCommonName = getCertificateSubjectCommonName(deploymentServerCertificate);
            if (!hostName.equals(certificateSubjectCommonName)) {
                Collection<List<?>> alternativeNames = getAlternativeNames(deploymentServerCertificate);
                if (alternativeNames == null || alternativeNames.isEmpty()) {
                    throw new SSLException("not able to trust hostname: no alternative names found in server certificate");
                } else if (isHostNameIsIPAddress(hostName)) {
                    verifyIpAddress(hostName, alternativeNames);
                } else {
                    verify(hostName, deploymentServerCertificate);
                }
            }
        }
    }

    private boolean isHostNameIsIPAddress(String host) {
        InetSocketAddress address = new InetSocketAddress(host, 0);
        String ip = address.getAddress().getHostAddress();
        return host.equals(ip);
    }

    @Override
    public void verify(String hostname, String[] cns, String[] subjectAlts) throws SSLException {
        verify(hostname, cns, subjectAlts, STRICT_WITH_SUB_DOMAINS);
    }

    private String getCertificateSubjectCommonName(X509Certificate deploymentServerCertificate) {
        return CertificateHelper.getCommonName(deploymentServerCertificate.getSubjectDN().toString());
    }

    /**
     * getSubjectAlternativeNames returns null when the extension is absent, which the caller
     * treats as a failure. A malformed extension is rethrown as SSLException, so callers handle
     * one exception type.
     */
    private Collection<List<?>> getAlternativeNames(X509Certificate deploymentServerCertificate) throws SSLException {
        Collection<List<?>> subjectAlternativeNames;
        try {
            @SuppressWarnings("unchecked")
            Collection<List<?>> typedAlternativeNames = (Collection<List<?>>) deploymentServerCertificate.getSubjectAlternativeNames();
            subjectAlternativeNames = typedAlternativeNames;
        } catch (CertificateParsingException e) {
            throw new SSLException(e);
        }
        return subjectAlternativeNames;
    }

    @VisibleForTesting
    protected void verifyIpAddress(String hostName, Collection<List<?>> subjectAlternativeNames) throws SSLException {
        final Collection<List<?>> dnsSubjectAlts = subjectAlternativeNames;
        for (List<?> s : dnsSubjectAlts) {
            for (Object o : s) {
                if (o instanceof String && hostName.equals(o)) {
                    return;
                }
            }
        }
        throw new SSLException("not able to trust hostname:" + hostName + "  found values are:  " + dnsSubjectAlts.toString());
    }
}
