/*
 * Holds the single PPTP option, whether encryption is enabled, under protocol type "P"; the PPTP
 * managers copy it into VpnPolicy.
 */
package net.quaritor.mobicontrol.vpn;

public class PptpProtocolSettings extends VpnProtocolSettings {
    public static final String TYPE = "P";
    private final boolean encryptionEnabled;

    public PptpProtocolSettings(boolean encryptionEnabled) {
        super(TYPE);
        this.encryptionEnabled = encryptionEnabled;
    }

    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }
}
