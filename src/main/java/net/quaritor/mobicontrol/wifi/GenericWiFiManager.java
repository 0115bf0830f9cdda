/*
 * Adds and updates saved networks. The injected mapper turns the WiFi settings into a platform
 * configuration, the platform WifiManager applies it, and the base class's doPostConfig reports
 * the returned id. Both operations are synchronized on the instance, so an add and an update never
 * interleave.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.wifi.mapper.WifiMapper;

import org.jetbrains.annotations.NotNull;

/**
 * Generic WiFi Manager implementation.
 */
public class GenericWiFiManager extends BaseWifiManager {
    private final WifiMapper<WifiConfiguration> wifiMapper;

    @Inject
    public GenericWiFiManager(@NotNull Context context, @NotNull EventJournal journal, @NotNull MessageBus messageBus,
                              @NotNull WifiMapper wifiMapper, @NotNull Logger logger) {
        super(context, journal, messageBus, logger);
        this.wifiMapper = wifiMapper;
    }

    @Override
    public synchronized void addAccessPoint(WifiSettings wifiSettings) {
        if (isValidWifiManager()) {

            final WifiConfiguration wifiConfiguration = wifiMapper.create(wifiSettings);
            Assert.notNull(wifiConfiguration, "wifiConfiguration parameter can't be null.");
            getLogger().info("[GenericWiFiManager][addWifiAccessPoint] Adding network {SSID=%s}", wifiSettings.getSsid());
            // addNetwork returns the new network id, or a negative value on failure. Only a
            // successful add is enabled, without disabling other networks, and then saved.
            // doPostConfig runs either way, so a failure is reported with its code.
            int netId = getWifiManager().addNetwork(wifiConfiguration);
            if (netId >= 0) {
                getWifiManager().enableNetwork(netId, false);
                getWifiManager().saveConfiguration();
            }
            doPostConfig(WifiConfigMode.WIFI_ADD, wifiConfiguration.SSID, netId);
        }
    }

    @Override
    public synchronized void updateAccessPoint(WifiSettings wifiSettings, AccessPointConfiguration apConfiguration) {
        // Updating needs an existing entry; an absent wrapper makes the call do nothing.
        if (isValidWifiManager() && apConfiguration.isPresent()) {

            final WifiConfiguration wifiConfiguration = wifiMapper.create(wifiSettings);
            Assert.notNull(wifiConfiguration, "wifiConfiguration parameter can't be null.");
            // Copying the existing id makes updateNetwork change that saved entry rather than use
            // the new object's own id.
            wifiConfiguration.networkId = apConfiguration.get().networkId;

            getLogger().info("[GenericWiFiManager][updateWifiAccessPoint] Updating network {SSID=%s}", wifiSettings.getSsid());
            // A negative return marks failure and skips saving; the id is still passed to
            // doPostConfig.
            final int netId = getWifiManager().updateNetwork(wifiConfiguration);
            if (netId >= 0) {
                getWifiManager().saveConfiguration();
            }
            doPostConfig(WifiConfigMode.WIFI_UPDATE, wifiConfiguration.SSID, netId);
        }
    }
}
