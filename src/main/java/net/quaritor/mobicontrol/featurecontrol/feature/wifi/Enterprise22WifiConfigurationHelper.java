/*
 * Extends the base Wi-Fi configuration helper for configurations that carry enterprise fields. Its
 * parcel appends each enterprise field's value after the base data. A profile counts as EAP only
 * when its security is EAP and a non-empty client certificate is set.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.wifi.BaseWifiConfigurationHelper;
import net.quaritor.mobicontrol.wifi.WiFiSecurity;

/**
 * Enterprise 2.2+ implementation of the Wi-Fi Configuration Helper
 */
public class Enterprise22WifiConfigurationHelper extends BaseWifiConfigurationHelper {

    @Inject
    public Enterprise22WifiConfigurationHelper() {
    }

    @Override
    public Parcel toParcel(WifiConfiguration wifiConfig) {
        Parcel p = super.toParcel(wifiConfig);

        // append the enterprise field values
        for (WifiConfiguration.EnterpriseField f : wifiConfig.enterpriseFields) {
            // Values are written in enterpriseFields order with no count first, so a reader must
            // know the field list.
            p.writeString(f.value());
        }

        return p;
    }

    @Override
    protected boolean isSecurityEAP(WifiConfiguration wifiConfig) {
        return getWifiSecurity(wifiConfig) == WiFiSecurity.EAP &&
                wifiConfig.client_cert != null && !TextUtils.isEmpty(wifiConfig.client_cert.value());
    }

}
