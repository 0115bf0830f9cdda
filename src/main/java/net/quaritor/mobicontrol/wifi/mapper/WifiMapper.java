package net.quaritor.mobicontrol.wifi.mapper;

import net.quaritor.mobicontrol.wifi.WifiSettings;

/**
 * Maps Wi-Fi settings to the profile type the device's API takes.
 */
public interface WifiMapper<T> {
    T create(WifiSettings wifiSettings);
}
