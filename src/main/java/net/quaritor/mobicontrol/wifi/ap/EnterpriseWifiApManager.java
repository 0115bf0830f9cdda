/*
 * Manages the device's Wi-Fi hotspot through WifiManager by turning a WifiApConfiguration into a
 * platform WifiConfiguration. setWifiApConfiguration pushes a given configuration and records an
 * event. setWifiApStatus starts the hotspot with the configuration read from WifiApStorage, or
 * stops it. isWifiApEnabled reports the current state.
 */
package net.quaritor.mobicontrol.wifi.ap;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import javax.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.macro.MacroReplacer;

import org.jetbrains.annotations.NotNull;

/**
 * Wi-Fi access point management implementation by using {@link WifiManager#setWifiApConfiguration(WifiConfiguration)}, and {@link
 * WifiManager#setWifiApEnabled(WifiConfiguration, boolean)} APIs.
 *
 */
public class EnterpriseWifiApManager implements WifiApManager {
    private final Context context;
    private final WifiApStorage storage;
    private final MacroReplacer macroReplacer;
    private final WifiManager wifiManager;
    private final WifiApSecurityConverter converter;
    private final EventJournal journal;
    private final Logger logger;

    @Inject
    public EnterpriseWifiApManager(@NotNull final Context context,
                                   @NotNull final WifiApStorage storage,
                                   @NotNull final WifiApSecurityConverter converter,
                                   @NotNull final MacroReplacer macroReplacer,
                                   @NotNull final EventJournal journal,
                                   @NotNull final Logger logger) {
        this.context = context;
        this.storage = storage;
        this.macroReplacer = macroReplacer;
        // The WifiManager is looked up once from the context and reused by every call.
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.converter = converter;
        this.journal = journal;
        this.logger = logger;
    }

    @Override
    public boolean setWifiApConfiguration(final WifiApConfiguration apConfiguration) {
        final WifiConfiguration configuration = convertConfiguration(apConfiguration);

        try { // journaling
            return wifiManager.setWifiApConfiguration(configuration);
        } finally {
            final String message;
            if (apConfiguration.hasSsid()) {
                message = context.getString(R.string.str_eventlog_action_wifi_hotspot_enable, apConfiguration.getSsid());
            } else {
                message = context.getString(R.string.str_eventlog_action_wifi_hotspot_disable);
            }
            logger.info(message);
            journal.infoEvent(message);
        }

    }

    @Override
    public boolean setWifiApStatus(final boolean enabled) {
        // Enabling reads the stored configuration at call time, so the hotspot starts with
        // whatever WifiApStorage holds then.
        return enabled ? wifiManager.startSoftAp(convertConfiguration(storage.getWifiApConfiguration())) : wifiManager.stopSoftAp();
    }

    @Override
    public boolean isWifiApEnabled() {
        return wifiManager.isWifiApEnabled();
    }

    private WifiConfiguration convertConfiguration(final WifiApConfiguration apConfiguration) {
        final WifiConfiguration config = new WifiConfiguration();
        config.SSID = macroReplacer.process(apConfiguration.getSsid());
        config.allowedKeyManagement.set(converter.convertApSecurityToNative(apConfiguration.getSecurityType()));
        // Open networks get only the key management value; secured types also get the pre-shared
        // key and bit 0 of the allowed authentication algorithms.
        if (WifiApSecurityType.NoSecurity != apConfiguration.getSecurityType()) {
            config.allowedAuthAlgorithms.set(0);
            config.preSharedKey = apConfiguration.getPassword();
        }
        return config;
    }
}
