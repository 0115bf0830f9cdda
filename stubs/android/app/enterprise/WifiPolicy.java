package android.app.enterprise;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the maker's Wi-Fi policy (android.app.enterprise.WifiPolicy): switches, network name lists and admin profiles kept in {@link EnterpriseState}. */
public class WifiPolicy {
    private final EnterpriseState state;

    WifiPolicy(final EnterpriseState state) {
        this.state = state;
    }

    public boolean activateWifiSsidRestriction(final boolean value) {
        return state.put("wifi.ssidRestriction", value);
    }

    public boolean isWifiSsidRestrictionActive() {
        return state.flag("wifi.ssidRestriction", false);
    }

    public boolean allowOpenWifiAp(final boolean value) {
        return state.put("wifi.openAp", value);
    }

    public boolean isOpenWifiApAllowed() {
        return state.flag("wifi.openAp", true);
    }

    public boolean allowWifiApSettingUserModification(final boolean value) {
        return state.put("wifi.apSettingUserModification", value);
    }

    public boolean isWifiApSettingUserModificationAllowed() {
        return state.flag("wifi.apSettingUserModification", true);
    }

    public boolean setAllowUserPolicyChanges(final boolean value) {
        return state.put("wifi.userPolicyChanges", value);
    }

    public boolean getAllowUserPolicyChanges() {
        return state.flag("wifi.userPolicyChanges", true);
    }

    public boolean setAllowUserProfiles(final boolean value) {
        return state.put("wifi.userProfiles", value);
    }

    public boolean getAllowUserProfiles(final boolean showMessage) {
        return state.flag("wifi.userProfiles", true);
    }

    public boolean setPromptCredentialsEnabled(final boolean value) {
        return state.put("wifi.promptCredentials", value);
    }

    public boolean getPromptCredentialsEnabled() {
        return state.flag("wifi.promptCredentials", true);
    }

    public boolean setMinimumRequiredSecurity(final int value) {
        return state.put("wifi.minimumSecurity", value);
    }

    public int getMinimumRequiredSecurity() {
        return state.number("wifi.minimumSecurity", 0);
    }

    public boolean setTlsCertificateSecurityLevel(final int value) {
        return state.put("wifi.tlsCertificateSecurityLevel", value);
    }

    public int getTlsCertificateSecurityLevel() {
        return state.number("wifi.tlsCertificateSecurityLevel", 0);
    }

    public boolean addWifiSsidsToBlackList(final List<String> ssids) {
        state.<String>list("wifi.blacklist").addAll(ssids);
        return true;
    }
    public boolean addWifiSsidsToWhiteList(final List<String> ssids) {
        state.<String>list("wifi.whitelist").addAll(ssids);
        return true;
    }
    public boolean clearWifiSsidsFromBlackList() {
        state.list("wifi.blacklist").clear();
        return true;
    }
    public boolean clearWifiSsidsFromWhiteList() {
        state.list("wifi.whitelist").clear();
        return true;
    }
    public List<WifiControlInfo> getWifiSsidsFromBlackLists() {
        return controlInfo("wifi.blacklist");
    }
    public List<WifiControlInfo> getWifiSsidsFromWhiteLists() {
        return controlInfo("wifi.whitelist");
    }
    private List<WifiControlInfo> controlInfo(final String key) {
        final List<WifiControlInfo> result = new ArrayList<>();
        final List<String> entries = state.list(key);
        if (!entries.isEmpty()) {
            final WifiControlInfo info = new WifiControlInfo();
            info.adminPackageName = state.getContext().getPackageName();
            info.entries = new ArrayList<>(entries);
            result.add(info);
        }
        return result;
    }
    private Map<String, WifiAdminProfile> profiles() {
        return state.map("wifi.profiles");
    }
    /** The profile also becomes one of the device's configured networks, as on the maker's device. */
    public boolean setWifiProfile(final WifiAdminProfile profile) {
        if (profile == null || profile.ssid == null || profile.ssid.isEmpty()) {
            return false;
        }
        profiles().put(profile.ssid, profile);
        final WifiConfiguration network = network(profile.ssid);
        final WifiConfiguration config = network == null ? new WifiConfiguration() : network;
        config.SSID = '"' + profile.ssid + '"';
        config.allowedKeyManagement.clear();
        if ("PSK".equals(profile.security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = '"' + profile.psk + '"';
        } else if (profile.security != null && profile.security.startsWith("EAP")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return (network == null ? wifiManager().addNetwork(config) : wifiManager().updateNetwork(config)) >= 0;
    }
    public WifiAdminProfile getWifiProfile(final String ssid) {
        return profiles().get(ssid);
    }
    /** Takes the network name with or without the quotes the platform keeps it in. */
    public boolean removeNetworkConfiguration(final String ssid) {
        final String name = ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")
                ? ssid.substring(1, ssid.length() - 1) : ssid;
        final WifiConfiguration network = network(name);
        if (network != null) {
            wifiManager().removeNetwork(network.networkId);
        }
        return profiles().remove(name) != null;
    }
    private WifiManager wifiManager() {
        return (WifiManager) state.getContext().getSystemService(Context.WIFI_SERVICE);
    }
    private WifiConfiguration network(final String ssid) {
        final List<WifiConfiguration> networks = wifiManager().getConfiguredNetworks();
        if (networks != null) {
            for (final WifiConfiguration network : networks) {
                if (('"' + ssid + '"').equals(network.SSID)) {
                    return network;
                }
            }
        }
        return null;
    }
}
