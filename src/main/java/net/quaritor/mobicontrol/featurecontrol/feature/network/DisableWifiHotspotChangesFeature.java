/*
 * Maps whether users may modify Wi-Fi hotspot settings onto an on/off feature where enabled means
 * modification is blocked. BooleanBaseFeature receives the settings storage, the
 * DisableWifiHotspotChanges key and the logger.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.network;

import android.app.enterprise.WifiPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableWifiHotspotChangesFeature extends BooleanBaseFeature {

    private final WifiPolicy wifiPolicy;

    @Inject
    DisableWifiHotspotChangesFeature(final SettingsStorage settingsStorage,
                                           final WifiPolicy wifiPolicy,
                                           final Logger logger) {
        super(settingsStorage, createKey("DisableWifiHotspotChanges"), logger);
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // On only when WifiPolicy reports hotspot setting modification as not allowed.
        return !wifiPolicy.isWifiApSettingUserModificationAllowed();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) {
        // expectedState true calls allowWifiApSettingUserModification(false).
        wifiPolicy.allowWifiApSettingUserModification(!expectedState);
    }
}
