/*
 * Protocol settings for IPsec XAuth with a pre-shared key, carrying the IPsec identifier and the
 * key. The Samsung PSK manager casts a profile's protocol settings to this class.
 */
package net.quaritor.mobicontrol.vpn;

public class XAuthPskProtocolSettings extends VpnProtocolSettings {
    public static final String TYPE = "X";
    private final String ipsecIdentifier;
    private final String ipsecPsk;

    public XAuthPskProtocolSettings(String ipsecIdentifier, String ipsecPsk) {
        super(TYPE);
        this.ipsecIdentifier = ipsecIdentifier;
        this.ipsecPsk = ipsecPsk;
    }

    public String getIpsecIdentifier() {
        return ipsecIdentifier;
    }

    public String getIpsecPsk() {
        return ipsecPsk;
    }
}
