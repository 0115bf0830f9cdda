/*
 * Holds the L2TP values a VPN profile needs under protocol type "L": an L2TP secret, an IPsec
 * pre-shared key, and an IKE id type and value.
 */
package net.quaritor.mobicontrol.vpn;

import android.text.TextUtils;

public class L2tpProtocolSettings extends VpnProtocolSettings {

    public static final String TYPE = "L";

    private final String secret;
    private final String ipsecPsk;
    private final Integer ikeIdType;
    private final String ikeIdValue;

    public L2tpProtocolSettings(String secret, String ipsecPsk, Integer ikeIdType, String ikeIdValue) {
        super(TYPE);
        this.secret = secret;
        this.ipsecPsk = ipsecPsk;
        this.ikeIdType = ikeIdType;
        this.ikeIdValue = ikeIdValue;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * True for any secret of length one or more, and false for null or an empty secret. The L2TP
     * managers pass this flag to VpnPolicy next to the secret.
     */
    public boolean isSecretEnabled() {
        return !TextUtils.isEmpty(secret);
    }

    public String getIpsecPsk() {
        return ipsecPsk;
    }

    public Integer getIkeIdType() {
        return ikeIdType;
    }

    public String getIkeIdValue() {
        return ikeIdValue;
    }
}
