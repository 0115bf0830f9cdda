/*
 * Sets up Samsung enterprise VPN profiles of the IPsec XAuth pre-shared-key kind, on top of the
 * shared Samsung base manager. Both overrides first let the base class do its work and then cast
 * the profile's protocol settings to XAuthPskProtocolSettings. A profile carrying any other
 * protocol settings type therefore fails with a ClassCastException.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;

import org.jetbrains.annotations.NotNull;

public class SamsungXAuthPskVpnSettingsManager extends BaseSamsungAndroidVpnSettingsManager {

    @Inject
    public SamsungXAuthPskVpnSettingsManager(@NotNull VpnPolicy vpnPolicy,
                                             @NotNull CertificateMetadataStorage certificateMetadataStorage) {
        super(vpnPolicy, certificateMetadataStorage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void modifyExistingProfile(VpnProfile profile) {
        super.modifyExistingProfile(profile);
        XAuthPskProtocolSettings protocolSettings = (XAuthPskProtocolSettings) profile.getProtocolSettings();
        // The key is set through VpnPolicy on the device profile found by name, after the base
        // class has modified that profile.
        getVpnPolicy().setPresharedKey(profile.getProfileName(), protocolSettings.getIpsecPsk());
    }

    @Override
    public VpnAdminProfile convertFrom(VpnProfile profile) {
        VpnAdminProfile adminProfile = super.convertFrom(profile);
        adminProfile.vpnType = "IPSEC_XAUTH_PSK";
        XAuthPskProtocolSettings protocolSettings = (XAuthPskProtocolSettings) profile.getProtocolSettings();
        // The new admin profile gets the key and identifier from the same protocol settings that
        // modifyExistingProfile uses for updates.
        adminProfile.IPSecPreSharedKey = protocolSettings.getIpsecPsk();
        adminProfile.ipsecIdentifier = protocolSettings.getIpsecIdentifier();
        return adminProfile;
    }
}
