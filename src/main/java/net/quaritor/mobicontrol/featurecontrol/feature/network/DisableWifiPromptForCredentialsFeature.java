/*
 * Maps the Wi-Fi credential prompt onto an on/off feature where enabled means the prompt is turned
 * off. BooleanBaseFeature receives the settings storage, the DisableWifiPromptForCredentials key
 * and the logger.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.network;

import android.app.enterprise.WifiPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableWifiPromptForCredentialsFeature extends BooleanBaseFeature {

    private final WifiPolicy wifiPolicy;

    @Inject
    public DisableWifiPromptForCredentialsFeature(final SettingsStorage settingsStorage,
                                                        final WifiPolicy wifiPolicy,
                                                        final Logger logger) {
        super(settingsStorage, createKey("DisableWifiPromptForCredentials"), logger);
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // On only when WifiPolicy reports credential prompting as disabled.
        return !wifiPolicy.getPromptCredentialsEnabled();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) {
        // expectedState true calls setPromptCredentialsEnabled(false), matching the inverted read.
        wifiPolicy.setPromptCredentialsEnabled(!expectedState);
    }
}
