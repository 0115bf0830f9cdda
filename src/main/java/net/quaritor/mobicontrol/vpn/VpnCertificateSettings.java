/*
 * Holds the issuer and serial number that pick out a user certificate and a CA certificate for a
 * VPN profile. Each has-check reports a certificate only when its issuer is non-empty and its
 * serial is non-null.
 */
package net.quaritor.mobicontrol.vpn;

import android.text.TextUtils;

import org.jetbrains.annotations.Nullable;

public class VpnCertificateSettings {
    private final String userCertificateIssuer;
    private final String userCertificateSn;

    private final String caCertificateIssuer;
    private final String caCertificateSn;

    public VpnCertificateSettings(String userCertificateIssuer,
                                  @Nullable String userCertificateSn,
                                  String caCertificateIssuer,
                                  @Nullable String caCertificateSn) {
        this.userCertificateIssuer = userCertificateIssuer;
        this.userCertificateSn = userCertificateSn;
        this.caCertificateIssuer = caCertificateIssuer;
        this.caCertificateSn = caCertificateSn;
    }

    public String getUserCertificateIssuer() {
        return userCertificateIssuer;
    }

    public String getUserCertificateSn() {
        return userCertificateSn;
    }

    public boolean hasUserCertificate() {
        // TextUtils.isEmpty treats a null issuer and a zero-length issuer alike, but the serial is
        // checked only for null, so any non-null serial passes.
        return !TextUtils.isEmpty(userCertificateIssuer) && (userCertificateSn != null);
    }


    public String getCaCertificateIssuer() {
        return caCertificateIssuer;
    }

    public String getCaCertificateSn() {
        return caCertificateSn;
    }

    public boolean hasCaCertificate() {
        // Applies the same rule as hasUserCertificate, to the CA pair.
        return !TextUtils.isEmpty(caCertificateIssuer) && (caCertificateSn != null);
    }
}
