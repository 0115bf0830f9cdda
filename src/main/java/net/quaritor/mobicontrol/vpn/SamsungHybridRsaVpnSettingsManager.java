/*
 * Writes IPsec hybrid RSA profiles, which carry only the shared base fields plus certificate
 * aliases. New profiles get type IPSEC_HYBRID_RSA and their aliases through configureCertificates.
 * Existing ones get their aliases through updateCertificates, which writes a null alias for a
 * certificate no longer configured.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;

import org.jetbrains.annotations.NotNull;

public class SamsungHybridRsaVpnSettingsManager extends BaseSamsungAndroidVpnSettingsManager {
    @Inject
    public SamsungHybridRsaVpnSettingsManager(@NotNull VpnPolicy vpnPolicy,
                                              @NotNull CertificateMetadataStorage certificateMetadataStorage) {
        super(vpnPolicy, certificateMetadataStorage);
    }

    @Override
    protected void modifyExistingProfile(VpnProfile profile) {
        super.modifyExistingProfile(profile);

        updateCertificates(profile.getProfileName(), profile.getCertificateSettings());
    }

    @Override
    public VpnAdminProfile convertFrom(VpnProfile profile) {
        VpnAdminProfile adminProfile = super.convertFrom(profile);
        adminProfile.vpnType = "IPSEC_HYBRID_RSA";

        configureCertificates(adminProfile, profile.getCertificateSettings());

        return adminProfile;
    }
}
