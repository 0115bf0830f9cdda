/*
 * Writes L2TP/IPsec profiles to VpnPolicy on top of the shared base fields. New profiles get their
 * secret, pre-shared key and certificate aliases through convertFrom. Existing ones get the same
 * values through separate VpnPolicy setters in modifyExistingProfile.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;

import org.jetbrains.annotations.NotNull;

public class SamsungAndroidL2tpVpnSettingsManager extends BaseSamsungAndroidVpnSettingsManager  {

    @Inject
    public SamsungAndroidL2tpVpnSettingsManager(@NotNull final VpnPolicy vpnPolicy,
                                                @NotNull CertificateMetadataStorage certificateMetadataStorage) {
        super(vpnPolicy, certificateMetadataStorage);
    }

    @Override
    protected void modifyExistingProfile(VpnProfile profile) {
        super.modifyExistingProfile(profile);

        // The protocol settings must be L2tpProtocolSettings, or the cast throws
        // ClassCastException.
        L2tpProtocolSettings l2tpSettings = (L2tpProtocolSettings) profile.getProtocolSettings();

        getVpnPolicy().setL2TPSecret(profile.getProfileName(),
                l2tpSettings.isSecretEnabled(),
                l2tpSettings.getSecret());
        getVpnPolicy().setPresharedKey(profile.getProfileName(), l2tpSettings.getIpsecPsk());

        // Certificate aliases are rewritten on each modification, with a null alias for any
        // certificate no longer configured.
        updateCertificates(profile.getProfileName(), profile.getCertificateSettings());
    }

    @Override
    public VpnAdminProfile convertFrom(VpnProfile profile) {
        VpnAdminProfile adminProfile = super.convertFrom(profile);
        // A configured user certificate selects L2TP_IPSEC; without one, the type is
        // L2TP_IPSEC_PSK. The pre-shared key is set in configureL2tp either way.
        adminProfile.vpnType = profile.getCertificateSettings().hasUserCertificate() ? "L2TP_IPSEC" : "L2TP_IPSEC_PSK";

        configureL2tp(adminProfile, profile.getProtocolSettings());
        configureCertificates(adminProfile, profile.getCertificateSettings());

        return adminProfile;
    }

    private void configureL2tp(VpnAdminProfile adminProfile, VpnProtocolSettings vpnProtocolSettings) {
        L2tpProtocolSettings protocolSettings = (L2tpProtocolSettings) vpnProtocolSettings;
        adminProfile.L2TPSecret = protocolSettings.getSecret();
        adminProfile.L2TPSecretEnable = protocolSettings.isSecretEnabled();

        //Required for presharedkey connection
        adminProfile.IPSecPreSharedKey = protocolSettings.getIpsecPsk();
        
    }
}
