/*
 * Maps whether users may add Wi-Fi profiles onto an on/off feature where enabled means user
 * profiles are blocked. BooleanBaseFeature receives the settings storage, the DisableWifiProfiles
 * key and the logger.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.network;

import android.app.enterprise.WifiPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableWifiProfilesFeature extends BooleanBaseFeature {

    private final WifiPolicy wifiPolicy;

    @Inject
    public DisableWifiProfilesFeature(final SettingsStorage settingsStorage,
                                            final WifiPolicy wifiPolicy,
                                            final Logger logger) {
        super(settingsStorage, createKey("DisableWifiProfiles"), logger);
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // On only when getAllowUserProfiles, called with false, returns false.
        return !wifiPolicy.getAllowUserProfiles(false);
    }

    @Override
    protected void setFeatureState(final boolean expectedState) {
        // expectedState true calls setAllowUserProfiles(false), matching the inverted read.
        wifiPolicy.setAllowUserProfiles(!expectedState);
    }
}
