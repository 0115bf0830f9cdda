package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's firewall policy (android.app.enterprise.FirewallPolicy): the iptables
 * rules, kept in {@link EnterpriseState} as "allow ...", "deny ..." and "reroute ..." lines, and the
 * proxy.
 */
public class FirewallPolicy {
    private final EnterpriseState state;

    FirewallPolicy(final EnterpriseState state) {
        this.state = state;
    }

    private boolean add(final String kind, final List<String> rules) {
        final List<String> all = state.list("firewall.rules");
        for (final String rule : rules) {
            if (!all.contains(kind + " " + rule)) {
                all.add(kind + " " + rule);
            }
        }
        return true;
    }

    private boolean remove(final String kind, final List<String> rules) {
        boolean removed = true;
        for (final String rule : rules) {
            removed &= state.list("firewall.rules").remove(kind + " " + rule);
        }
        return removed;
    }

    public boolean addIptablesAllowRules(final List<String> rules) {
        return add("allow", rules);
    }

    public boolean addIptablesDenyRules(final List<String> rules) {
        return add("deny", rules);
    }

    public boolean addIptablesRerouteRules(final List<String> rules) {
        return add("reroute", rules);
    }

    public boolean removeIptablesAllowRules(final List<String> rules) {
        return remove("allow", rules);
    }

    public boolean removeIptablesDenyRules(final List<String> rules) {
        return remove("deny", rules);
    }

    public boolean removeIptablesRerouteRules(final List<String> rules) {
        return remove("reroute", rules);
    }

    public List<String> getIptablesRules() {
        return new ArrayList<>(state.<String>list("firewall.rules"));
    }

    public boolean setIptablesOption(final boolean enable) {
        return state.put("firewall.enabled", enable);
    }

    public boolean setIptablesProxyOption(final boolean enable) {
        return state.put("firewall.proxyEnabled", enable);
    }

    public boolean setIptablesProxyRules(final String address, final String port) {
        return state.put("firewall.proxy", address + ":" + port);
    }
}
