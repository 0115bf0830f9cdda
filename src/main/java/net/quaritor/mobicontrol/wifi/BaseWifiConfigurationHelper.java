/*
 * Static helpers search, compare and classify platform WiFi configurations, and the instance part
 * decides whether a configuration is already set up. Lookups walk the configured-network list by
 * network id or by SSID, and SSID comparison ignores one surrounding pair of quotes. Two
 * configurations are judged equal by writing selected fields into parcels and comparing the
 * marshalled bytes. Subclasses supply the EAP check that isWifiConfigurationSetupDone relies on.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcel;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Base Wifi Configuration helper for Android Wifi settings.
 */
public abstract class BaseWifiConfigurationHelper {

    /**
     * Matches one leading and one trailing double quote, so removing the matches turns
     * "\"Office\"" into "Office" while inner quotes stay.
     */
    private static final Pattern COMPILE_SSID = Pattern.compile("^\"|\"$");

    /**
     * Find Wifi configuration by networkId
     *
     * @param wifiNetId         will be search in configuredNetworks list
     * @param configurationList WifiConfiguration lists
     * @return Found WifiConfiguration or NULL
     */
    public static WifiConfiguration findWifiConfiguration(int wifiNetId,
                                                          List<WifiConfiguration> configurationList) {
        // A negative id or a null list returns null without scanning; the first entry with an
        // equal id wins.
        if (configurationList != null && wifiNetId >= 0) {
            for (WifiConfiguration wifiConfig : configurationList) {
                if (wifiConfig.networkId == wifiNetId) {
                    return wifiConfig;
                }
            }
        }
        return null;
    }

    public static WifiConfiguration findWifiConfigurationBySSID(String wifiSSID,
                                                                List<WifiConfiguration> configurationList) {
        // An empty SSID is rejected before the list is searched; the first entry whose SSID
        // matches by compareWifiSSID is returned.
        Assert.isTrue(wifiSSID.length() > 0, "wifiSSID length must be valid!");

        if (configurationList != null && wifiSSID.length() > 0) {
            for (WifiConfiguration wifiConfig : configurationList) {
                if (compareWifiSSID(wifiConfig.SSID, wifiSSID)) {
                    return wifiConfig;
                }
            }
        }
        return null;
    }

    /**
     * Both values lose one outer pair of quotes before equals, so "\"Office\"" and "Office" match;
     * two nulls count as equal, and one null never matches.
     */
    public static boolean compareWifiSSID(String wifiSSID1, String wifiSSID2) {
        if (wifiSSID1 != null && wifiSSID2 != null) {
            final String tmpConfigSSID1 = COMPILE_SSID.matcher(wifiSSID1).replaceAll("");
            final String tmpConfigSSID2 = COMPILE_SSID.matcher(wifiSSID2).replaceAll("");
            return tmpConfigSSID1.equals(tmpConfigSSID2);
        }

        return wifiSSID1 == null && wifiSSID2 == null;
    }

    /**
     * The current connection must have a non-negative network id and the same SSID, ignoring
     * quotes, as a valid configuration.
     */
    public static boolean isWifiConfigConnected(WifiConfiguration wifiConfig, WifiManager manager) {
        final WifiInfo wifiInfo = manager.getConnectionInfo();
        return isValidConfiguration(wifiConfig) && isValidWifiInfo(wifiInfo)
                && compareWifiSSID(wifiInfo.getSSID(), wifiConfig.SSID);
    }

    public boolean isWifiConfigurationSetupDone(WifiConfiguration wifiConfig, WifiManager manager) {
        // True when the configuration is valid and either it is the current connection or its
        // security has credentials: a WPA key, WEP keys, or whatever the subclass EAP check
        // accepts.
        return isValidConfiguration(wifiConfig) && (isWifiConfigConnected(wifiConfig, manager) || isConfigurationSecuritySetup(wifiConfig));
    }

    public static boolean isValidConfiguration(WifiConfiguration configuration) {
        return configuration != null && configuration.networkId >= 0 && configuration.SSID.length() > 0;
    }

    public static boolean isValidWifiInfo(WifiInfo info) {
        return info != null && info.getNetworkId() >= 0;
    }

    public static boolean isValidWifiSettings(WifiSettings wifiSettings) {
        return wifiSettings != null && wifiSettings.getSsid().length() > 0;
    }

    /**
     * KeyMgmt.NONE is checked first, so a set holding both NONE and WPA_PSK counts as NONE or WEP.
     * Anything with neither NONE nor WPA_PSK, such as WPA_EAP, is treated as EAP.
     */
    public static WiFiSecurity getWifiSecurity(WifiConfiguration configuration) {
        WiFiSecurity security;
        if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
            security = isWEP(configuration) ? WiFiSecurity.WEP : WiFiSecurity.NONE;
        } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            security = WiFiSecurity.WPA;
        } else {
            security = WiFiSecurity.EAP;
        }
        return security;
    }

    public static boolean isWEP(WifiConfiguration configuration) {
        // Either WEP group cipher is enough; getWifiSecurity consults this only when KeyMgmt.NONE
        // is set.
        return configuration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40) || configuration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104);
    }

    protected static void writeBitSet(Parcel dest, BitSet set) {
        int nextSetBit = -1;

        // Writes the bit count and then each set index in ascending order, e.g. bits {1, 3} become
        // 2, 1, 3, so equal bit sets give equal bytes.
        dest.writeInt(set.cardinality());

        while ((nextSetBit = set.nextSetBit(nextSetBit + 1)) != -1) {
            dest.writeInt(nextSetBit);
        }
    }

    public boolean isWifiConfigurationEquals(WifiConfiguration wifiConfig1, WifiConfiguration wifiConfig2) {
        if (wifiConfig1 != null && wifiConfig2 != null) {
            // Compares the parcels from toParcel byte for byte, so only the fields written there
            // take part.
            return Arrays.equals(toParcel(wifiConfig1).marshall(), toParcel(wifiConfig2).marshall());
        }
        return wifiConfig1 == null && wifiConfig2 == null;
    }

    protected Parcel toParcel(WifiConfiguration wifiConfig) {
        final Parcel parcel = Parcel.obtain();
        // The order of fields here fixes the byte layout. Because networkId is included, two
        // configurations with different ids never compare equal.
        parcel.writeInt(wifiConfig.networkId);
        parcel.writeString(wifiConfig.SSID);
        parcel.writeString(wifiConfig.BSSID);
        parcel.writeString(wifiConfig.preSharedKey);
        for (String wep : wifiConfig.wepKeys) {
            parcel.writeString(wep);
        }
        parcel.writeInt(wifiConfig.wepTxKeyIndex);
        parcel.writeInt(wifiConfig.hiddenSSID ? 1 : 0);

        writeBitSet(parcel, wifiConfig.allowedKeyManagement);
        writeBitSet(parcel, wifiConfig.allowedProtocols);
        writeBitSet(parcel, wifiConfig.allowedAuthAlgorithms);
        writeBitSet(parcel, wifiConfig.allowedPairwiseCiphers);
        writeBitSet(parcel, wifiConfig.allowedGroupCiphers);
        return parcel;
    }


    private boolean isSecurityWEP(WifiConfiguration wifiConfig) {
        return getWifiSecurity(wifiConfig) == WiFiSecurity.WEP && wifiConfig.wepKeys != null;
    }

    private boolean isSecurityPSK(WifiConfiguration wifiConfig) {
        // A PSK counts only when it is non-null and non-empty, whereas WEP only needs the key
        // array to exist.
        return getWifiSecurity(wifiConfig) == WiFiSecurity.WPA && wifiConfig.preSharedKey != null && wifiConfig.preSharedKey.length() > 0;
    }

    private boolean isConfigurationSecuritySetup(WifiConfiguration configuration) {
        return isSecurityPSK(configuration) || isSecurityWEP(configuration) || isSecurityEAP(configuration);
    }

    protected abstract boolean isSecurityEAP(WifiConfiguration configuration);

}
