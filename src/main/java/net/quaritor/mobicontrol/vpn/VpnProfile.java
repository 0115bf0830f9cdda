/*
 * Bundles the general, client, protocol and certificate settings of one VPN profile and derives
 * the values that managers need from them. getId joins the client and the profile name, so the
 * same profile name under two clients gives two ids. getUserName adds the domain in front when one
 * is set.
 */
package net.quaritor.mobicontrol.vpn;

import android.text.TextUtils;

public class VpnProfile {
    private final VpnSettings settings;
    private final VpnClientSettings clientSettings;
    private final VpnProtocolSettings protocolSettings;
    private final VpnCertificateSettings certificateSettings;

    public VpnProfile(VpnSettings settings,
                      VpnClientSettings clientSettings,
                      VpnProtocolSettings protocolSettings,
                      VpnCertificateSettings certificateSettings) {
        this.settings = settings;
        this.clientSettings = clientSettings;
        this.protocolSettings = protocolSettings;
        this.certificateSettings = certificateSettings;
    }

    public String getId() {
        // For client "c" and profile "work" the id is "c|work".
        return clientSettings.getClient() + "|" + settings.getProfileName();
    }

    public VpnSettings getSettings() {
        return settings;
    }

    public VpnClientSettings getClientSettings() {
        return clientSettings;
    }

    public VpnProtocolSettings getProtocolSettings() {
        return protocolSettings;
    }

    public VpnCertificateSettings getCertificateSettings() {
        return certificateSettings;
    }

    public String getClient() {
        return clientSettings.getClient();
    }

    public String getUserName() {
        // With domain "CORP" and user "bob" this gives CORP\bob. A null or empty domain gives just
        // bob.
        return TextUtils.isEmpty(settings.getUserDomain()) ?
                settings.getUserName() :
                String.format("%s\\%s", settings.getUserDomain(), settings.getUserName());
    }

    public String getProfileName() {
        return settings.getProfileName();
    }

    public String getProtocolType() {
        return protocolSettings.getType();
    }
}
