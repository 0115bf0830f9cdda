/*
 * Appends the IP assignment and proxy setting names to the 2.2 helper's parcel, plus the link
 * properties only when the proxy is static, so the parcel's length depends on the proxy mode.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.net.wifi.WifiConfiguration;
import android.os.Parcel;

/**
 * Enterprise 4.0+ implementation of Wi-Fi Configuration Helper
 */
public class Enterprise40WifiConfigurationHelper extends Enterprise22WifiConfigurationHelper {

    @Override
    public Parcel toParcel(WifiConfiguration wifiConfig) {
        Parcel p = super.toParcel(wifiConfig);

        // append IP assignment and proxy settings
        p.writeString(wifiConfig.ipAssignment.name());
        p.writeString(wifiConfig.proxySettings.name());
        if (wifiConfig.proxySettings.equals(WifiConfiguration.ProxySettings.STATIC)) {
            p.writeParcelable(wifiConfig.linkProperties, 0);
        }

        return p;
    }

}
