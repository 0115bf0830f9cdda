/*
 * Manages Wi-Fi access points on Samsung devices through the enterprise WifiPolicy instead of the
 * stock platform calls. Settings are turned into a WifiAdminProfile by the injected WifiMapper and
 * saved with setWifiProfile, and deletion goes by SSID through removeNetworkConfiguration. After
 * each operation the inherited doPostConfig receives the quoted SSID and a status of 0 for success
 * or -1 for failure. Every operation does nothing unless isValidWifiManager holds.
 */
package net.quaritor.mobicontrol.wifi;

import android.app.enterprise.WifiAdminProfile;
import android.app.enterprise.WifiPolicy;
import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.wifi.mapper.WifiMapper;

import org.jetbrains.annotations.NotNull;

public class SamsungWifiManager extends BaseWifiManager {
    /**
     * Typed to WifiAdminProfile here, although the constructor takes a raw WifiMapper;
     * SamsungWifiModule binds it to the Samsung mapper.
     */
    private final WifiMapper<WifiAdminProfile> wifiMapper;
    private final WifiPolicy wifiPolicy;

    @Inject
    public SamsungWifiManager(@NotNull final WifiMapper wifiMapper,
                              @NotNull final WifiPolicy wifiPolicy,
                              @NotNull final Context context,
                              @NotNull final EventJournal journal,
                              @NotNull final MessageBus messageBus,
                              @NotNull final Logger logger) {
        super(context, journal, messageBus, logger);

        this.wifiMapper = wifiMapper;
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public void addAccessPoint(final WifiSettings wifiSettings) {
        if (isValidWifiManager()) {
            getLogger().info("[%s][addWifiAccessPoint] Adding network {SSID=%s}", getClassName(), wifiSettings.getSsid());

            // Starts false, so an IllegalArgumentException from the mapper or the policy still
            // reports -1 to doPostConfig.
            boolean result = false;

            try {
                final WifiAdminProfile profile = wifiMapper.create(wifiSettings);
                result = wifiPolicy.setWifiProfile(profile);
            } catch (final IllegalArgumentException e) {
                getLogger().error("Exception:", e);
            }

            doPostConfig(
                    WifiConfigMode.WIFI_ADD,
                    StringUtils.convertToQuotedString(wifiSettings.getSsid()),
                    !result ? -1 : 0);
        }
    }

    @Override
    public synchronized void updateAccessPoint(final WifiSettings wifiSettings,
                                               final AccessPointConfiguration apConfiguration) {
        // An update proceeds only when the policy already holds a profile for this SSID; otherwise
        // nothing is written and doPostConfig is not called. Unlike in addAccessPoint, exceptions
        // from the mapper propagate to the caller.
        if (isValidWifiManager() && (wifiPolicy.getWifiProfile(wifiSettings.getSsid()) != null)) {
            getLogger().info("[%s][updateWifiAccessPoint] Updating network {SSID=%s}", getClassName(), wifiSettings.getSsid());

            final WifiAdminProfile profile = wifiMapper.create(wifiSettings);
            final boolean result = wifiPolicy.setWifiProfile(profile);

            doPostConfig(
                    WifiConfigMode.WIFI_UPDATE,
                    StringUtils.convertToQuotedString(wifiSettings.getSsid()),
                    !result ? -1 : 0);
        }
    }

    @Override
    public void deleteAccessPoint(final AccessPointConfiguration apConfiguration) {
        if (isValidWifiManager()) {
            // The SSID comes from the platform configuration held by apConfiguration and goes to
            // the policy as it is, while doPostConfig gets it quoted.
            final String ssid = apConfiguration.get().SSID;

            getLogger().info("[%s][deleteWifiAccessPoint] Removing network SSID %s", getClassName(), ssid);

            try {
                if (wifiPolicy.removeNetworkConfiguration(ssid)) {
                    doPostConfig(WifiConfigMode.WIFI_DELETE, StringUtils.convertToQuotedString(ssid), 0);
                } else {
                    getLogger().warn("[%s][deleteWifiAccessPoint] Failed to delete SSID %s", getClassName(), ssid);
                    doPostConfig(WifiConfigMode.WIFI_DELETE, StringUtils.convertToQuotedString(ssid), -1);
                }
            } catch (final Exception ex) {
                // An exception here is only logged, and doPostConfig is skipped.
                getLogger().error("[%s][deleteWifiAccessPoint] Failed to delete ssid '%s'", getClassName(), ssid, ex);
            }
        }
    }

    private String getClassName() {
        return this.getClass().getSimpleName();
    }
}
