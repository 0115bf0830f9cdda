/*
 * Blocks Wi-Fi hotspot tethering. Disabling saves the current access point configuration, stops
 * the soft AP and untethers a matching Wi-Fi interface; restoring restarts the soft AP with the
 * saved configuration. It reuses the base setFeatureState and then, when Wi-Fi regexes exist, also
 * listens for supplicant and AP state broadcasts, so any of the three watched actions reruns the
 * disable path. With no WifiManager, setFeatureState does nothing at all.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Assert;

public class Enterprise22DisableWifiTetheringFeature extends BaseTetheringControlFeature {
    private static final String TAG = Enterprise22DisableWifiTetheringFeature.class.getSimpleName();

    /**
     * Same manager the base class holds, checked non-null once in the constructor.
     */
    private final ConnectivityManager connectivityManager;

    private final WifiManager wiFiManager;
    /**
     * Configuration captured by handleInternalDisable and used once by handleInternalEnable; null
     * means there is nothing to restore.
     */
    private WifiConfiguration wifiConfiguration;

    @Inject
    public Enterprise22DisableWifiTetheringFeature(Context context, SettingsStorage settingsStorage, Logger logger) {

        super(context, settingsStorage, "DisableWifiTethering",
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), logger);

        connectivityManager = getConnectivityManager();

        // The superclass has already stored the manager by this point, so a null one is rejected
        // only here.
        Assert.notNull(connectivityManager, "connectivityManager parameter can't be null.");

        this.wiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    protected WifiManager getWiFiManager() {
        return wiFiManager;
    }

    @Override
    protected void setFeatureState(boolean enable) throws DeviceFeatureException {
        if (getWiFiManager() != null) {
            // The base call registers for tether-state changes; the block below adds the Wi-Fi
            // actions when the interface has regexes.
            super.setFeatureState(enable);

            if (isFeatureEnabled() && isInterfaceTetherable()) {
                registerContextReceiver(
                        WifiManager.SUPPLICANT_STATE_CHANGED_ACTION,
                        WifiManager.WIFI_AP_STATE_CHANGED_ACTION
                );
            }
        }
    }

    @Override
    protected Optional<String[]> getInterfaceTetherRegexs() {
        // The manager may return null regexes; wrapping them lets callers test isPresent before
        // using them.
        return Optional.fromNullable(connectivityManager.getTetherableWifiRegexs());
    }

    @Override
    protected boolean isInterfaceTetherable() {
        Optional<String[]> ifRegexs = getInterfaceTetherRegexs();
        return ifRegexs.isPresent() && ifRegexs.get().length > 0;
    }

    @Override
    protected boolean isInterfaceCurrentlyTethered() {
        boolean wifiIfTethered = false;
        if (isInterfaceTetherable()) {
            // get() cannot fail here because isInterfaceTetherable has just confirmed a non-empty
            // array.
            String wifiIface = findIface(connectivityManager.getTetheredIfaces(), getInterfaceTetherRegexs().get());
            wifiIfTethered = wifiIface != null && wifiIface.length() > 0;
        }
        return wifiIfTethered;
    }

    @Override
    protected void handleConflictIntentReceived(final Context context, final Intent intent) throws DeviceFeatureException {
        getLogger().debug("[%s] @handleConflictIntentReceived, WiFi AP changes recv'ed {intent=%s}, isAPEnabled=%s",
                TAG, intent, wiFiManager.isWifiApEnabled());

        // Any of the three watched actions reruns disable; other actions are ignored.
        if (intent.getAction().equals(ConnectivityManager.ACTION_TETHER_STATE_CHANGED) ||
                intent.getAction().equals(WifiManager.WIFI_AP_STATE_CHANGED_ACTION) ||
                intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {

            handleInternalDisable();
        }
    }

    @Override
    protected void handleInternalEnable() {
        // Restores only when a configuration was saved and the AP is not already on. The field is
        // then cleared in every case, so a later restore with no disable in between starts
        // nothing.
        if (wiFiManager != null && isInterfaceTetherable() && wifiConfiguration != null && !wiFiManager.isWifiApEnabled()) {
            getLogger().info("[%s] Restoring WiFi configuration {config=%s} ..", TAG, wifiConfiguration);
            wiFiManager.startSoftAp(wifiConfiguration);
        }
        wifiConfiguration = null;
    }

    @Override
    protected void handleInternalDisable() throws DeviceFeatureException {
        if (wiFiManager != null && isInterfaceTetherable()) {
            if (wiFiManager.isWifiApEnabled()) {
                // Saved before stopping so it can be restored. If the read gives null, the AP is
                // left running and only the untether step below acts.
                wifiConfiguration = wiFiManager.getWifiApConfiguration();

                if (wifiConfiguration != null) {
                    getLogger().info("[%s] Disabling WiFi AP {config=%s} ..", TAG, wifiConfiguration);
                    wiFiManager.stopSoftAp();
                }
            }

            // as a final step, we will break any existing WiFi interface, just to be sure
            if (isInterfaceCurrentlyTethered()) {
                super.handleInternalDisable();
            }
        }
    }
}
