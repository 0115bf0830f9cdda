/*
 * Client settings that add DNS domains, DNS servers and forward routes to the client name kept by
 * VpnClientSettings. The lists are stored and returned as passed, without copying. The
 * SamsungMdmV3 managers cast client settings to this type and pass each list to VpnPolicy.
 */
package net.quaritor.mobicontrol.vpn;

import java.util.List;

public class DefaultVpnClientSettings extends VpnClientSettings {
    private final List<String> dnsDomains;
    private final List<String> dnsServers;
    private final List<String> forwardRoutes;

    public DefaultVpnClientSettings(String client,
                                    List<String> dnsDomains,
                                    List<String> dnsServers,
                                    List<String> forwardRoutes) {
        super(client);
        this.dnsDomains = dnsDomains;
        this.dnsServers = dnsServers;
        this.forwardRoutes = forwardRoutes;
    }

    public List<String> getDnsDomains() {
        return dnsDomains;
    }

    public List<String> getDnsServers() {
        return dnsServers;
    }

    public List<String> getForwardRoutes() {
        return forwardRoutes;
    }
}
