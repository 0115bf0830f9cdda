/*
 * Blocks Wi-Fi profiles under the "DisableWifiProfiles" key and relies on the base class for
 * monitoring and saved state. Each policy-conflict check first removes configured networks through
 * removeNetworkConfigForPolicy, using the active connection. It then restores the saved
 * configurations if the saved list is valid.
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

public class Enterprise22DisableWifiProfilesFeature extends BaseWifiProfilesFeature {

    @Inject
    public Enterprise22DisableWifiProfilesFeature(@NotNull Context context, @NotNull BaseWifiConfigurationHelper wifiConfigurationHelper, @NotNull WifiSettingsStorage wifiSettingsStorage, @NotNull WiFiManager sotiWifiManager, @NotNull SettingsStorage settingsStorage, @NotNull FeatureToaster toaster, @NotNull ExecutionPipeline executionPipeline,  @NotNull Logger logger) {
        super(context, wifiConfigurationHelper, wifiSettingsStorage, sotiWifiManager, settingsStorage, "DisableWifiProfiles", toaster, executionPipeline, logger);
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(R.string.str_toast_disable_wifi_profiles);
    }

    @Override
    protected synchronized void onCheckWifiProfilesPolicyConflict(final WifiInfo activeWifiInfo) {
        // Both lists are read once, before the removal step, and both steps use the same
        // newConfigList.
        List<WifiConfiguration> oldConfigList = getSavedWifiConfigurationList();
        List<WifiConfiguration> newConfigList = getWifiManager().getConfiguredNetworks();
        removeNetworkConfigForPolicy(newConfigList, activeWifiInfo);

        // Removal always runs, but the restore step runs only when the saved list is valid.
        if (isWifiManagedListValid()) {
            restoreNetworkConfigForPolicy(oldConfigList, newConfigList);
        }
    }

}
