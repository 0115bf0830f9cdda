/*
 * Boolean feature that blocks all tethering through RestrictionPolicy, with inverted sense:
 * feature enabled means tethering is disabled. The USB and Bluetooth tethering features in this
 * package write their own flags only while this global flag allows tethering. That gives this
 * feature precedence over them.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Disables tethering through USB, wifi, bluetooth.
 */
public class DisableAllTetheringFeature extends BooleanBaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableAllTetheringFeature(final RestrictionPolicy restrictionPolicy, final SettingsStorage settingsStorage, final Logger logger) {
        super(settingsStorage, createKey("DisableAllTethering"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        return !restrictionPolicy.isTetheringEnabled();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) {
        // For example, setFeatureState(true) calls setTethering(false), after which
        // isTetheringEnabled is false and isFeatureEnabled reports true.
        restrictionPolicy.setTethering(!expectedState);
    }
}
