/*
 * Writes PPTP profiles to VpnPolicy. New profiles get type PPTP and the encryption flag through
 * convertFrom. Existing profiles of the same type get the flag through setPPTPEncryptionEnabled
 * after the shared server and user name updates. No certificate settings are applied for this
 * protocol.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;

import org.jetbrains.annotations.NotNull;

public class SamsungAndroidPptpVpnSettingsManager extends BaseSamsungAndroidVpnSettingsManager {

    @Inject
    public SamsungAndroidPptpVpnSettingsManager(@NotNull final VpnPolicy vpnPolicy,
                                                @NotNull CertificateMetadataStorage certificateMetadataStorage) {
        super(vpnPolicy, certificateMetadataStorage);
    }

    @Override
    protected void modifyExistingProfile(VpnProfile profile) {
        super.modifyExistingProfile(profile);

        // Requires PptpProtocolSettings; any other protocol settings make the cast throw
        // ClassCastException.
        PptpProtocolSettings pptpProtocolSettings = (PptpProtocolSettings) profile.getProtocolSettings();
        getVpnPolicy().setPPTPEncryptionEnabled(profile.getProfileName(),
                pptpProtocolSettings.isEncryptionEnabled());
    }

    @Override
    public VpnAdminProfile convertFrom(VpnProfile profile) {
        VpnAdminProfile adminProfile = super.convertFrom(profile);
        adminProfile.vpnType = "PPTP";
        PptpProtocolSettings pptpSettings = (PptpProtocolSettings) profile.getProtocolSettings();
        adminProfile.PPTPEncryptionEnable = pptpSettings.isEncryptionEnabled();

        return adminProfile;
    }
}
