/*
 * Base holder for a VPN protocol type string. Subclasses add the fields specific to their
 * protocol.
 */
package net.quaritor.mobicontrol.vpn;

public class VpnProtocolSettings {
    private final String type;

    public VpnProtocolSettings(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
