/*
 * Holds the client name that, together with the protocol type, selects a VPN manager.
 */
package net.quaritor.mobicontrol.vpn;

public class VpnClientSettings {
    private final String client;

    public VpnClientSettings(String client) {
        this.client = client;
    }

    public String getClient() {
        return client;
    }
}
