package net.quaritor.mobicontrol.wifi.ap;

/**
 * Configures, switches and reports the device's Wi-Fi hotspot.
 */
public interface WifiApManager {
    boolean setWifiApConfiguration(WifiApConfiguration apConfiguration);

    boolean setWifiApStatus(boolean enabled);

    boolean isWifiApEnabled();
}
