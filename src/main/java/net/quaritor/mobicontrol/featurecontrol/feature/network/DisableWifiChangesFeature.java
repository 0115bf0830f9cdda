/*
 * Maps whether users may change Wi-Fi policy onto an on/off feature where enabled means user
 * changes are blocked. BooleanBaseFeature receives the settings storage, the DisableWifiChanges
 * key and the logger.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.network;

import android.app.enterprise.WifiPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableWifiChangesFeature extends BooleanBaseFeature {

    private final WifiPolicy wifiPolicy;

    @Inject
    public DisableWifiChangesFeature(final SettingsStorage settingsStorage,
                                           final WifiPolicy wifiPolicy,
                                           final Logger logger) {
        super(settingsStorage, createKey("DisableWifiChanges"), logger);
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // On only when WifiPolicy reports user policy changes as not allowed.
        return !wifiPolicy.getAllowUserPolicyChanges();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) {
        // expectedState true calls setAllowUserPolicyChanges(false), matching the inverted read.
        wifiPolicy.setAllowUserPolicyChanges(!expectedState);
    }
}
