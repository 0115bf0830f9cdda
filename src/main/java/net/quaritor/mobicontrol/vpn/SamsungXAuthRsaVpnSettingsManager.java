/*
 * Sets up Samsung enterprise VPN profiles of the IPsec XAuth RSA kind, which authenticate with
 * certificates instead of a pre-shared key. Both overrides run the base-class logic first and then
 * add the certificate step, using the profile's VpnCertificateSettings and the base-class helpers.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;

import org.jetbrains.annotations.NotNull;

public class SamsungXAuthRsaVpnSettingsManager extends BaseSamsungAndroidVpnSettingsManager {

    @Inject
    public SamsungXAuthRsaVpnSettingsManager(@NotNull VpnPolicy vpnPolicy,
                                             @NotNull CertificateMetadataStorage certificateMetadataStorage) {
        super(vpnPolicy, certificateMetadataStorage);
    }

    /** {@inheritDoc} */
    @Override
    protected void modifyExistingProfile(VpnProfile profile) {
        super.modifyExistingProfile(profile);

        // Certificates are applied again, by profile name, each time an existing profile is
        // modified.
        updateCertificates(profile.getProfileName(), profile.getCertificateSettings());
    }

    @Override
    public VpnAdminProfile convertFrom(VpnProfile profile) {
        VpnAdminProfile adminProfile = super.convertFrom(profile);
        adminProfile.vpnType = "IPSEC_XAUTH_RSA";
        configureCertificates(adminProfile, profile.getCertificateSettings());
        return adminProfile;
    }
}
