/*
 * Contract the Wi-Fi feature uses for radio state, scanning, lookup of an access point by ESSID,
 * and adding, updating and deleting access points. Vendor modules bind their own implementation of
 * it.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;

public interface WiFiManager {

    boolean isWifiSupported(Context context);

    boolean isWifiEnabled();

    void setWifiEnabled(boolean enabled);

    void startScan();

    AccessPointConfiguration findAccessPoint(String essid);

    void addAccessPoint(WifiSettings wifiSettings);

    void updateAccessPoint(WifiSettings wifiSettings, AccessPointConfiguration apConfiguration);

    void deleteAccessPoint(AccessPointConfiguration apConfiguration);
}
