/*
 * Builds directly on the base helper using the accessor-based WifiConfiguration API. The parcel
 * gets the IP assignment and proxy names, the HTTP proxy only for a static proxy, and then the EAP
 * and phase-2 method ids followed by five enterprise strings in a fixed order.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.net.IpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.text.TextUtils;

import net.quaritor.mobicontrol.wifi.BaseWifiConfigurationHelper;
import net.quaritor.mobicontrol.wifi.WiFiSecurity;

/**
 * Enterprise 4.2+ implementation of the Wi-Fi Configuration Helper
 */
public class Enterprise42WifiConfigurationHelper extends BaseWifiConfigurationHelper {

    @Override
    public Parcel toParcel(WifiConfiguration wifiConfig) {
        Parcel p = super.toParcel(wifiConfig);

        // append IP assignment and proxy settings
        p.writeString(wifiConfig.getIpAssignment().name());
        p.writeString(wifiConfig.getProxySettings().name());
        if (wifiConfig.getProxySettings().equals(IpConfiguration.ProxySettings.STATIC)) {
            p.writeParcelable(wifiConfig.getHttpProxy(), 0);
        }

        // append the enterprise configuration
        p.writeInt(wifiConfig.enterpriseConfig.getEapMethod());
        p.writeInt(wifiConfig.enterpriseConfig.getPhase2Method());
        p.writeString(wifiConfig.enterpriseConfig.getIdentity());
        p.writeString(wifiConfig.enterpriseConfig.getAnonymousIdentity());
        p.writeString(wifiConfig.enterpriseConfig.getClientCertificateAlias());
        p.writeString(wifiConfig.enterpriseConfig.getCaCertificateAlias());
        p.writeString(wifiConfig.enterpriseConfig.getSubjectMatch());

        return p;
    }

    /**
     * A CA certificate alias alone is enough here, whereas the 2.2 helper needs a client
     * certificate; a profile with neither alias is not EAP.
     */
    @Override
    protected boolean isSecurityEAP(WifiConfiguration wifiConfig) {
        return getWifiSecurity(wifiConfig) == WiFiSecurity.EAP &&
                (!TextUtils.isEmpty(wifiConfig.enterpriseConfig.getClientCertificateAlias())
                        || !TextUtils.isEmpty(wifiConfig.enterpriseConfig.getCaCertificateAlias()));
    }

}
