/*
 * Blocks edits to Wi-Fi profiles by putting the saved configurations back whenever the base class
 * asks for a policy-conflict check. The constructor widens the base class's monitoring window.
 * Each check compares the saved profile list with the networks the Wi-Fi manager now reports and
 * passes both lists to restoreNetworkConfigForPolicy. Stored state and helpers come from the base
 * class, and the toast text comes from a string resource.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.wifi.BaseWifiConfigurationHelper;
import net.quaritor.mobicontrol.wifi.WiFiManager;
import net.quaritor.mobicontrol.wifi.WifiSettingsStorage;

import org.jetbrains.annotations.NotNull;

public class Enterprise22DisableWifiProfileChangesFeature extends BaseWifiProfilesFeature {

    /**
     * Settings key for this feature, passed to the base constructor.
     */
    public static final String KEY = "DisableWifiChanges";
    /**
     * First argument to setMonitorParams; the constructor pairs it with 6000.
     */
    private static final int MONITOR_DELAY_FACTOR = 2000;

    @Inject
    public Enterprise22DisableWifiProfileChangesFeature(@NotNull Context context, @NotNull BaseWifiConfigurationHelper wifiConfigurationHelper, @NotNull WifiSettingsStorage wifiSettingsStorage, @NotNull WiFiManager sotiWifiManager, @NotNull SettingsStorage settingsStorage, @NotNull FeatureToaster toaster, @NotNull ExecutionPipeline executionPipeline, @NotNull Logger logger) {
        super(context, wifiConfigurationHelper, wifiSettingsStorage, sotiWifiManager, settingsStorage, KEY, toaster, executionPipeline,  logger);

        //set a wider time window to read Wi-Fi profile modifications
        setMonitorParams(MONITOR_DELAY_FACTOR, 6000);
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(R.string.str_toast_disable_wifi_profile_changes);
    }

    /**
     * Synchronized on this instance, so overlapping checks run one after another. Nothing is
     * restored unless isWifiManagedListValid() accepts the saved list; an invalid list leaves the
     * current profiles as they are.
     */
    @Override
    protected synchronized void onCheckWifiProfilesPolicyConflict(final WifiInfo activeWifiInfo) {
        if (isWifiManagedListValid()) {
            List<WifiConfiguration> oldConfigList = getSavedWifiConfigurationList();
            List<WifiConfiguration> newConfigList = getWifiManager().getConfiguredNetworks();
            restoreNetworkConfigForPolicy(oldConfigList, newConfigList);
        }
    }

}
