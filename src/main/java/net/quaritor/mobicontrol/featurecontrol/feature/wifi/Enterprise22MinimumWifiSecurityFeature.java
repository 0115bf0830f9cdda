/*
 * Enforces a minimum Wi-Fi security level by disabling configured profiles whose security mode
 * falls below it. apply() copies the stored level into memory. When the level is above 0, it
 * queues a sweep on the executor and registers for supplicant-state and access-point-state
 * broadcasts. At level 0 it unregisters, re-enables the profiles it had disabled and clears its
 * list of disabled SSIDs. Conflict checks and MDM profile changes reuse the cached level, and all
 * disabling goes through one synchronized helper that records each disabled SSID.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import com.google.inject.Inject;

import java.util.List;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.wifi.BaseWifiConfigurationHelper;
import net.quaritor.mobicontrol.wifi.WiFiManager;
import net.quaritor.mobicontrol.wifi.WifiSettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Conditional feature that disables Wi-Fi profiles not meeting the minimum security level required. Value 0 implies NO security, therefore, it has a slightly
 * different implementation than other binary features
 */
public class Enterprise22MinimumWifiSecurityFeature extends BaseWifiProfilesFeature {

    private static final String TAG = "Enterprise22MinimumWifiSecurityFeature";

    /**
     * Section and key that hold the required level; apply() reads it and falls back to 0 when it
     * is unset.
     */
    private static final StorageKey STORAGE_KEY = StorageKey.forSectionAndKey("DeviceFeature", "MinimumWifiSecurityLevel");

    /**
     * Runs the sweeps, restores and conflict checks off the calling thread.
     */
    private final ExecutorService executorService;

    /**
     * In-memory copy of the required level. A value of 0 means none, and the field starts at 0
     * until apply() refreshes it from storage.
     */
    private int minimumRequiredSecurity;


    @Inject
    public Enterprise22MinimumWifiSecurityFeature(@NotNull Context context, @NotNull ExecutorService executorService, @NotNull BaseWifiConfigurationHelper wifiConfigurationHelper, @NotNull WifiSettingsStorage wifiSettingsStorage, @NotNull WiFiManager sotiWifiManager, @NotNull SettingsStorage settingsStorage, @NotNull FeatureToaster toaster, @NotNull ExecutionPipeline executionPipeline, @NotNull Logger logger
    ) {
        super(context, wifiConfigurationHelper, wifiSettingsStorage, sotiWifiManager, settingsStorage, "MinimumWifiSecurityLevel", toaster, executionPipeline, logger);

        this.executorService = executorService;
        this.minimumRequiredSecurity = 0;
    }

    /**
     * A negative level also counts as disabled.
     */
    @Override
    public boolean isFeatureEnabled() {
        //enabled whenever any minimum security level above none is required
        return getIntFeatureState() > 0;
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(R.string.str_toast_enforce_wifi_min_security);
    }

    private int getIntFeatureState() {
        return minimumRequiredSecurity;
    }

    /**
     * Logs only on a real change; setting the same level again does nothing.
     */
    private void setIntFeatureState(int value) {
        if (minimumRequiredSecurity != value) {
            minimumRequiredSecurity = value;
            getLogger().debug("[%s] Minimum Wi-Fi security level updated to %s", TAG, value);
        }
    }

    /**
     * Does nothing when there is no Wi-Fi manager. Example: with a stored level of 3 and a cached
     * level of 0, the cache becomes 3, the feature is on, and a sweep at level 3 is queued.
     */
    @Override
    public void apply() throws DeviceFeatureException {
        if (getWifiManager() != null) {
            final int currentMinimumSecurityLevel = getIntFeatureState();
            // A missing value becomes 0, which turns the feature off.
            final int newMinimumSecurityLevel = getSettingsStorage().getValue(STORAGE_KEY).getInteger().or(0);

            getLogger().debug("[DFC] [%s] [apply] - current security=%s, required security=%s", TAG, currentMinimumSecurityLevel, newMinimumSecurityLevel);

            if (currentMinimumSecurityLevel != newMinimumSecurityLevel) {
                setIntFeatureState(newMinimumSecurityLevel);
            }

            if (isFeatureEnabled()) {
                // The task reads the level again when it runs, so a later apply() that changes the
                // level first makes the sweep use the newer value.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        disableAllNetworks(getIntFeatureState());
                    }
                });

                registerContextReceiver(
                        "android.net.wifi.supplicant.STATE_CHANGE",
                        "android.net.wifi.WIFI_AP_STATE_CHANGED");
            } else {
                // The receiver is dropped on the calling thread before the restore task is queued.
                unregisterContextReceiver();

                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        restoreAllDisabledNetworks();
                        // The disabled-SSID list is cleared only after the restore, because
                        // restoreAllDisabledNetworks looks profiles up in it.
                        getMdmDisabledWiFiPref(getContext()).removeAll();
                    }
                });

            }
        }
    }

    /**
     * With level 2, a mode-1 profile is disabled and its SSID recorded, while a recorded mode-3
     * profile is re-enabled and removed from the record. An unrecorded mode-3 profile is left
     * alone.
     */
    private void disableAllNetworks(int securityFilterLevel) {
        getLogger().info("[%s][disableAllNetworks] securityFilterLevel: %s", TAG, securityFilterLevel);
        List<WifiConfiguration> wifiConfigurationList = getWifiManager().getConfiguredNetworks();

        for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
            if (BaseWifiConfigurationHelper.getWifiSecurity(wifiConfiguration).getMode() < securityFilterLevel) {
                setNetworkEnabled(wifiConfiguration, false);
            } else if (getMdmDisabledWiFiPref(getContext()).hasItem(wifiConfiguration.SSID)) {
                // A profile disabled under a higher level that now meets the level is re-enabled.
                setNetworkEnabled(wifiConfiguration, true);
                getMdmDisabledWiFiPref(getContext()).remove(wifiConfiguration.SSID);
            }
        }
    }

    /**
     * Re-enables the recorded profiles but keeps the list; the caller in apply() clears it
     * afterwards.
     */
    private void restoreAllDisabledNetworks() {
        List<WifiConfiguration> wifiConfigurationList = getWifiManager().getConfiguredNetworks();

        for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
            if (getMdmDisabledWiFiPref(getContext()).hasItem(wifiConfiguration.SSID)) {
                setNetworkEnabled(wifiConfiguration, true);
            }
        }
    }

    /**
     * Resets only the cached level to 0, after which isWipeNeeded() and isFeatureEnabled() both
     * return false.
     */
    @Override
    protected void rollbackInternal() throws DeviceFeatureException {
        if (getWifiManager() != null) {
            getLogger().info("[DFC] wiping " + getKeys() + " to 0");
            setIntFeatureState(0);
        }
    }

    @Override
    protected boolean isWipeNeeded() {
        return getIntFeatureState() != 0;
    }

    /**
     * On the executor, this looks up the configuration that matches the active connection's
     * network id and disables it if its mode is below the level. An invalid WifiInfo is ignored,
     * and an unmatched id only logs a warning.
     */
    @Override
    protected void onCheckWifiProfilesPolicyConflict(final WifiInfo activeWifiInfo) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                getLogger().debug("[%s][onCheckWifiProfilesPolicyConflict] wifi:\n\t", TAG, activeWifiInfo);

                if (BaseWifiConfigurationHelper.isValidWifiInfo(activeWifiInfo)) {
                    WifiConfiguration configuration = BaseWifiConfigurationHelper.findWifiConfiguration(activeWifiInfo.getNetworkId(), getWifiManager().getConfiguredNetworks());
                    if (configuration == null) {
                        getLogger().warn("[%s] *** No configuration match found to delete {SSID=%s}", TAG, activeWifiInfo.getSSID());
                    } else if (BaseWifiConfigurationHelper.getWifiSecurity(configuration).getMode() < getIntFeatureState()) {
                        setNetworkEnabled(configuration, false);
                    }
                }
            }
        });
    }


    /**
     * After the base class handles the change, any record of the SSID as disabled is dropped,
     * whatever the mode. For a successful add or update (result not negative) while the feature is
     * on, the profile is disabled again if it is too weak.
     */
    @Override
    protected void onMdmWifiConfigChanged(final String changedMode, final String wifiSSID, final int result) {
        super.onMdmWifiConfigChanged(changedMode, wifiSSID, result);

        if (getMdmDisabledWiFiPref(getContext()).hasItem(wifiSSID)) {
            getMdmDisabledWiFiPref(getContext()).remove(wifiSSID);
        }

        if (isFeatureEnabled() && result >= 0 && ("WIFI_ADD".equals(changedMode) || "WIFI_UPDATE".equals(changedMode))) {
            WifiConfiguration configuration = BaseWifiConfigurationHelper.findWifiConfigurationBySSID(wifiSSID, getWifiManager().getConfiguredNetworks());
            if (BaseWifiConfigurationHelper.isValidConfiguration(configuration) && BaseWifiConfigurationHelper.getWifiSecurity(configuration).getMode() < getIntFeatureState()) {
                setNetworkEnabled(configuration, false);
            }
        }
    }

    /**
     * Synchronized, so enable and disable steps on one instance do not interleave. Enabling calls
     * enableNetwork without disabling other networks and reconnects if there is no connection
     * info. Disabling disconnects first when the profile is the active one, then disables it,
     * reconnects only in that case, and shows the restriction toast.
     */
    private synchronized void setNetworkEnabled(WifiConfiguration configuration, boolean enable) {
        if (enable) {
            getWifiManager().enableNetwork(configuration.networkId, false);
            getLogger().debug("[%s] --> Server policy restriction taken off, re-enabled Wi-Fi profile {SSID=%s}", TAG, configuration.SSID);
            if (getWifiManager().getConnectionInfo() == null) {
                getWifiManager().reconnect();
            }
        } else {
            boolean shouldReconnect = false;
            WifiInfo activeWifiInfo = getWifiManager().getConnectionInfo();

            if (activeWifiInfo != null && BaseWifiConfigurationHelper.compareWifiSSID(activeWifiInfo.getSSID(), configuration.SSID)) {
                getWifiManager().disconnect();
                shouldReconnect = true;
            }

            // The SSID is recorded before disableNetwork so that a later restore or re-enable
            // finds it.
            getMdmDisabledWiFiPref(getContext()).add(configuration.SSID);
            getWifiManager().disableNetwork(configuration.networkId);

            if (shouldReconnect) {
                getWifiManager().reconnect();
            }

            getLogger().info("[%s] --> Server policies restrict the use of Wi-Fi profile {SSID=%s} not meeting the required security level %s", TAG, configuration.SSID, getIntFeatureState());

            getToaster().showRestrictionMessage(getToastMessage());
        }
    }

}
