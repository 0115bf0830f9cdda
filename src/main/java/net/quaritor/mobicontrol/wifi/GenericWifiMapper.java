/*
 * Fills a platform WiFi configuration from WiFi settings for the open, WPA-PSK and WEP cases. The
 * enterprise hook is empty here and is filled by BasePlusWifiMapper. preConfiguration sets the
 * quoted SSID, the hidden flag and the priority and empties the bit sets. The security step then
 * sets its own bits, and postConfiguration marks the profile enabled.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.wifi.mapper.BaseWifiMapper;

public class GenericWifiMapper extends BaseWifiMapper<WifiConfiguration> {

    @Override
    protected void configureNone(WifiSettings wifiSettings, WifiConfiguration configuration) {
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    }

    @Override
    protected void configureWpa(WifiSettings wifiSettings, WifiConfiguration configuration) {
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

        final String ascii = wifiSettings.getPassword();

        // A null or empty password leaves preSharedKey untouched; otherwise it is stored in
        // quotes, the platform's form for an ASCII passphrase.
        if (!TextUtils.isEmpty(ascii)) {
            configuration.preSharedKey = StringUtils.convertToQuotedString(ascii);
        }
    }

    @Override
    protected void configureWep(WifiSettings wifiSettings, WifiConfiguration configuration) {
        final String ascii = wifiSettings.getPassword();

        if (!TextUtils.isEmpty(ascii)) {
            // Only slot 0 receives a key, and wepTxKeyIndex 0 selects that slot for transmission.
            configuration.wepKeys[0] = WifiUtils.getWepKey(ascii);
        }

        configuration.wepTxKeyIndex = 0;
        configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

        // KeyMgmt.NONE together with a WEP group cipher is what getWifiSecurity reads back as WEP.
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
    }


    @Override
    protected void configureEap(WifiSettings wifiSettings, WifiConfiguration configuration) {
    }

    @Override
    protected void preConfiguration(WifiSettings wifiSettings, WifiConfiguration configuration) {
        // Every profile built here gets the fixed priority 40.
        int prio = 40;

        configuration.SSID = StringUtils.convertToQuotedString(wifiSettings.getSsid());
        // A hidden SSID makes the platform probe for the network even when it does not broadcast
        // its name.
        configuration.hiddenSSID = true;
        configuration.priority = prio;

        // Default Config!
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();
    }

    @Override
    protected void postConfiguration(WifiSettings wifiSettings, WifiConfiguration profile) {
        profile.status = WifiConfiguration.Status.ENABLED;
    }

    @Override
    protected WifiConfiguration getProfileConfiguration() {
        return new WifiConfiguration();
    }
}
