/*
 * Boolean feature for Bluetooth tethering through RestrictionPolicy, where enabled means blocked.
 * Writes happen only while global tethering is allowed. While all tethering is blocked, a request
 * leaves the Bluetooth flag untouched and isFeatureEnabled keeps reporting its previous value.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Disables tethering through Bluetooth.
 */
public class DisableBtTetheringFeature extends BooleanBaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableBtTetheringFeature(final RestrictionPolicy restrictionPolicy, final SettingsStorage settingsStorage, final Logger logger) {
        super(settingsStorage, createKey("DisableBTTethering"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        return !restrictionPolicy.isBluetoothTetheringEnabled();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) {
        // We should set only if there is no other tethering blocking policy.
        if (restrictionPolicy.isTetheringEnabled()) {
            // For example, with tethering allowed, setFeatureState(true) calls
            // setBluetoothTethering(false).
            restrictionPolicy.setBluetoothTethering(!expectedState);
        }
    }
}
