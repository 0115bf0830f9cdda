package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the maker's VPN policy (android.app.enterprise.VpnPolicy): the administrator's VPN profiles by name, kept in {@link EnterpriseState}. */
public class VpnPolicy {
    private final EnterpriseState state;

    VpnPolicy(final EnterpriseState state) {
        this.state = state;
    }

    private Map<String, VpnAdminProfile> profiles() {
        return state.map("vpn.profiles");
    }

    public boolean createProfile(final VpnAdminProfile profile) {
        if (profile == null || profile.profileName == null || profile.vpnType == null || profiles().containsKey(profile.profileName)) {
            return false;
        }
        profiles().put(profile.profileName, profile);
        return true;
    }

    public boolean deleteProfile(final String profileName) {
        return profiles().remove(profileName) != null;
    }

    /** The id of a profile is its name; null when there is none. */
    public String getId(final String profileName) {
        return profiles().containsKey(profileName) ? profileName : null;
    }

    public String getType(final String profileName) {
        final VpnAdminProfile profile = profiles().get(profileName);
        return profile == null ? null : profile.vpnType;
    }

    public String[] getVpnList() {
        return profiles().keySet().toArray(new String[0]);
    }

    public boolean isAdminProfile(final String profileName) {
        return profiles().containsKey(profileName);
    }

    public boolean setServerName(final String profileName, final String serverName) {
        final VpnAdminProfile profile = profiles().get(profileName);
        if (profile == null) {
            return false;
        }
        profile.serverName = serverName;
        return true;
    }

    public boolean setUserName(final String profileName, final String userName) {
        final VpnAdminProfile profile = profiles().get(profileName);
        if (profile == null) {
            return false;
        }
        profile.userName = userName;
        return true;
    }

    public boolean setPresharedKey(final String profileName, final String presharedKey) {
        final VpnAdminProfile profile = profiles().get(profileName);
        if (profile == null) {
            return false;
        }
        profile.IPSecPreSharedKey = presharedKey;
        return true;
    }

    public boolean setIPSecCaCertificate(final String profileName, final String alias) {
        final VpnAdminProfile profile = profiles().get(profileName);
        if (profile == null) {
            return false;
        }
        profile.IPSecCaCertificate = alias;
        return true;
    }

    public boolean setIPSecUserCertificate(final String profileName, final String alias) {
        final VpnAdminProfile profile = profiles().get(profileName);
        if (profile == null) {
            return false;
        }
        profile.IPSecUserCertificate = alias;
        return true;
    }

    public boolean setL2TPSecret(final String profileName, final boolean enable, final String secret) {
        final VpnAdminProfile profile = profiles().get(profileName);
        if (profile == null || !profile.vpnType.startsWith("L2TP")) {
            return false;
        }
        profile.L2TPSecretEnable = enable;
        profile.L2TPSecret = secret;
        return true;
    }

    public boolean setPPTPEncryptionEnabled(final String profileName, final boolean enable) {
        final VpnAdminProfile profile = profiles().get(profileName);
        if (profile == null || !"PPTP".equals(profile.vpnType)) {
            return false;
        }
        profile.PPTPEncryptionEnable = enable;
        return true;
    }

    public boolean setDnsDomains(final String profileName, final List<String> domains) {
        final VpnAdminProfile profile = profiles().get(profileName);
        if (profile == null) {
            return false;
        }
        profile.dnsDomains = copy(domains);
        return true;
    }

    public boolean setDnsServers(final String profileName, final List<String> servers) {
        final VpnAdminProfile profile = profiles().get(profileName);
        if (profile == null) {
            return false;
        }
        profile.dnsServers = copy(servers);
        return true;
    }

    public boolean setForwardRoutes(final String profileName, final List<String> routes) {
        final VpnAdminProfile profile = profiles().get(profileName);
        if (profile == null) {
            return false;
        }
        profile.forwardRoutes = copy(routes);
        return true;
    }

    private static List<String> copy(final List<String> values) {
        return values == null ? new ArrayList<String>() : new ArrayList<>(values);
    }
}
