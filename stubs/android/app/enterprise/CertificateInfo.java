package android.app.enterprise;

import java.security.cert.Certificate;

/** Stand-in for the maker's installed-certificate record (android.app.enterprise.CertificateInfo). */
public class CertificateInfo {
    private final Certificate certificate;
    final String alias;
    final boolean withKey;

    CertificateInfo(final Certificate certificate, final String alias, final boolean withKey) {
        this.certificate = certificate;
        this.alias = alias;
        this.withKey = withKey;
    }

    public Certificate getCertificate() {
        return certificate;
    }
}
