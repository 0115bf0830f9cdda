/*
 * Shared base for the device WiFi manager. It holds the platform WifiManager obtained from the
 * context and uses it for lookup, removal, scanning and switching WiFi on or off. Each
 * configuration change ends in doPostConfig, which logs and journals success or failure and
 * broadcasts the SSID and result code on the message bus. Subclasses provide adding and updating
 * and reuse the protected getters and doPostConfig.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Basic class implementation.
 */
public abstract class BaseWifiManager implements WiFiManager {
    private final MessageBus messageBus;
    private final Logger logger;
    private final EventJournal journal;
    private final WifiManager wifiManager;
    private final Context context;

    public BaseWifiManager(@NotNull Context context, @NotNull EventJournal journal, @NotNull MessageBus messageBus,
                           @NotNull Logger logger) {
        this.context = context;
        this.journal = journal;
        this.messageBus = messageBus;
        this.logger = logger;

        // getSystemService may return null, which isValidWifiManager checks before lookups and
        // removals.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public boolean isWifiSupported(Context context) {
        // Uses the context passed in rather than the stored one.
        return context.getPackageManager().hasSystemFeature("android.hardware.wifi");
    }

    @Override
    public AccessPointConfiguration findAccessPoint(String ssid) {
        if (isValidWifiManager()) {
            // The SSID is wrapped in quotes before the search, although compareWifiSSID strips one
            // outer pair from both sides anyway.
            final WifiConfiguration configuration = BaseWifiConfigurationHelper.findWifiConfigurationBySSID(StringUtils.convertToQuotedString(ssid),
                    getWifiManager().getConfiguredNetworks());
            if (BaseWifiConfigurationHelper.isValidConfiguration(configuration)) {
                return AccessPointConfiguration.of(configuration);
            }
        }
        return AccessPointConfiguration.empty();
    }

    /**
     * A non-negative result counts as success, matching the network ids the platform returns. The
     * broadcast goes to the "settings_changed" destination with the mode name as its action, e.g.
     * WIFI_ADD, and a bundle carrying the SSID and result.
     */
    protected void doPostConfig(WifiConfigMode configMode, String wifiSSID, int result) {
        if (result >= 0) {
            printWiFiPolicyStatusSuccess(wifiSSID);
        } else {
            printWiFiPolicyStatusFailed(wifiSSID, configMode, result);
        }

        // Notify all receivers about new setting
        final Bundle bundle = new Bundle();
        bundle.putString("SSID", wifiSSID);
        bundle.putInt("result", result);

        messageBus.sendMessageAsync(Message.forDestinationAndAction(
                "net.quaritor.mobicontrol.wifi.settings_changed", configMode.name(), bundle));
    }

    @Override
    public void deleteAccessPoint(AccessPointConfiguration apConfiguration) {
        if (isValidWifiManager()) {
            WifiConfiguration config = apConfiguration.get();
            if (BaseWifiConfigurationHelper.isValidConfiguration(config)) {
                getLogger().info("[GenericWiFiManager][deleteWifiAccessPoint] Removing network {SSID=%s, netId=%s} .."
                        , config.SSID, config.networkId);
                // Removal is followed by saveConfiguration so the change is persisted, and the
                // post-config step then reports result 0, which takes the success path.
                getWifiManager().removeNetwork(config.networkId);
                getWifiManager().saveConfiguration();

                doPostConfig(WifiConfigMode.WIFI_DELETE, config.SSID, 0);
            }
        }
    }

    @Override
    public void startScan() {
        wifiManager.startScan();
    }

    protected Logger getLogger() {
        return logger;
    }

    protected MessageBus getMessageBus() {
        return messageBus;
    }

    protected WifiManager getWifiManager() {
        return wifiManager;
    }

    protected boolean isValidWifiManager() {
        return getWifiManager() != null;
    }

    /**
     * Every failure is logged and journaled. A device-error diagnostic is sent only for result -1
     * during an add or update, naming the action as "adding" or "updating".
     */
    protected void printWiFiPolicyStatusFailed(String ssid, WifiConfigMode mode, int errCode) {
        final String eventLogMessage = context.getString(R.string.str_eventlog_action_wifi_fail, ssid);
        logger.info(eventLogMessage);
        journal.errorEvent(eventLogMessage);

        // -1 is the general failure code
        if (errCode < 0 && errCode == -1) {
            if (mode == WifiConfigMode.WIFI_ADD || mode == WifiConfigMode.WIFI_UPDATE) {
                final String diagMessage = String.format("General failure while %s WiFi config {SSID=%s}"
                        , mode == WifiConfigMode.WIFI_ADD ? "adding" : "updating"
                        , ssid);
                messageBus.sendMessageSilently(DsMessage.make(diagMessage, McEvent.DEVICE_ERROR));
            }
        }
    }

    protected void printWiFiPolicyStatusSuccess(String ssid) {
        // The parameter is reused to hold the formatted event text.
        ssid = context.getString(R.string.str_eventlog_action_wifi, ssid);
        logger.info(ssid);
        journal.infoEvent(ssid);
    }

    @Override
    public boolean isWifiEnabled() {
        // Only WIFI_STATE_ENABLED counts; the enabling state and all other states report false.
        return getWifiManager().getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    @Override
    public void setWifiEnabled(boolean enable) {
        getWifiManager().setWifiEnabled(enable);
    }

    protected enum WifiConfigMode {
        WIFI_UNKNOWN,
        WIFI_ADD,
        WIFI_UPDATE,
        WIFI_DELETE
    }

}
