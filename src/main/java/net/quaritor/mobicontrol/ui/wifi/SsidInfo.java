/*
 * Describes one Wi-Fi network for display and sorting, built either from a scan result or from a
 * saved configuration. Each factory maps security details to one WiFiSecurity value and fills the
 * name, signal, connected and saved flags. Equality and hashing use the name alone, so a scanned
 * entry and a saved entry for the same SSID are equal. Ordering puts connected networks first,
 * then stronger signal, then name. The signal can be changed later by package code through
 * setSignal.
 */
package net.quaritor.mobicontrol.ui.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.util.Pair;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.wifi.WiFiSecurity;

// if WPA and WEP both advertised by an AP, WPA takes precedence
public class SsidInfo implements Comparable<SsidInfo> {
    /**
     * WEP group ciphers; a configuration allowing either one counts as WEP.
     */
    private static final BitSet WEP_CIPHERS = new BitSet();
    /**
     * Key-management types that mark a configuration as EAP.
     */
    private static final BitSet EAP_KEY_MGMT = new BitSet();

    /**
     * Checked in list order and the last match wins, so EAP beats WPA and WPA beats WEP. For
     * example, capabilities "[WEP][WPA2-PSK-CCMP]" match "WEP", then "WPA2-PSK", giving WPA.
     */
    private static final List<Pair<String, WiFiSecurity>> SECURITY_MAP = new ArrayList<>();

    static {
        SECURITY_MAP.add(new Pair<>("WEP", WiFiSecurity.WEP));
        SECURITY_MAP.add(new Pair<>("WPA-PSK", WiFiSecurity.WPA));
        SECURITY_MAP.add(new Pair<>("WPA2-PSK", WiFiSecurity.WPA));
        SECURITY_MAP.add(new Pair<>("WPA-EAP", WiFiSecurity.EAP));
        SECURITY_MAP.add(new Pair<>("WPA2-EAP", WiFiSecurity.EAP));

        WEP_CIPHERS.set(WifiConfiguration.GroupCipher.WEP104);
        WEP_CIPHERS.set(WifiConfiguration.GroupCipher.WEP40);

        EAP_KEY_MGMT.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        EAP_KEY_MGMT.set(WifiConfiguration.KeyMgmt.WPA_EAP);
    }

    private final String name;
    /**
     * Not final, because setSignal can replace it after construction.
     */
    private int signal;
    private final WiFiSecurity security;
    private final boolean connected;
    private final boolean saved;

    SsidInfo(String name, int signal, WiFiSecurity security, boolean connected, boolean saved) {
        this.name = name;
        this.signal = signal;
        this.security = security;
        this.connected = connected;
        this.saved = saved;
    }

    public static SsidInfo fromScanResult(ScanResult result) {
        WiFiSecurity security = WiFiSecurity.NONE;

        for (Pair<String, WiFiSecurity> entry : SECURITY_MAP) {
            // Substring test on the raw capabilities string; no match at all leaves NONE.
            if (result.capabilities.contains(entry.first)) {
                security = entry.second;
            }
        }

        // Scanned networks are never marked connected or saved here.
        return new SsidInfo(result.SSID, result.level, security, false, false);
    }

    public static SsidInfo fromWifiConfiguration(WifiConfiguration conf, int signal) {
        WiFiSecurity security = WiFiSecurity.NONE;

        // The order here is PSK, then EAP, then WEP, so PSK wins when a configuration allows both
        // PSK and EAP.
        if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            security = WiFiSecurity.WPA;
        } else if (conf.allowedKeyManagement.intersects(EAP_KEY_MGMT)) {
            security = WiFiSecurity.EAP;
        } else if (conf.allowedGroupCiphers.intersects(WEP_CIPHERS)) {
            security = WiFiSecurity.WEP;
        }

        // Only the current network keeps the given signal; any other saved network gets 0.
        boolean connectedOrCurrent = (conf.status == WifiConfiguration.Status.CURRENT);

        return new SsidInfo(StringUtils.removeQuotes(conf.SSID),
                connectedOrCurrent ? signal : 0,
                security, connectedOrCurrent, true);
    }

    public String getName() {
        return name;
    }

    public int getSignal() {
        return signal;
    }

    void setSignal(final int signal) {
        this.signal = signal;
    }

    public WiFiSecurity getSecurity() {
        return security;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSaved() {
        return saved;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SsidInfo ssidInfo = (SsidInfo) o;

        // Null names are equal to each other; any other fields are ignored.
        return !(name == null ? ssidInfo.name != null : !name.equals(ssidInfo.name));
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public int compareTo(SsidInfo ssidInfo) {
        // A connected argument always returns 1, even when this entry is also connected. Levels
        // sort descending: this -50 against other -70 gives -70 - -50 = -20, so this comes first.
        // Equal levels fall back to name order.
        return ssidInfo.isConnected() ? 1 : (connected ? -1 :
                (signal == ssidInfo.getSignal() ? name.compareTo(ssidInfo.getName()) :
                        ssidInfo.getSignal() - signal));
    }

}
