/*
 * Maps the cellular data restriction onto an on/off feature where enabled means cellular data is
 * blocked. BooleanBaseFeature receives the settings storage, the DisableCellularData key and the
 * logger.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.network;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableCellularDataFeature extends BooleanBaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableCellularDataFeature(final SettingsStorage settingsStorage,
                                      final RestrictionPolicy restrictionPolicy,
                                      final Logger logger) {
        super(settingsStorage, createKey("DisableCellularData"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // On only when the policy reports cellular data as not allowed.
        return !restrictionPolicy.isCellularDataAllowed();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) {
        // expectedState true calls setCellularData(false), mirroring the inversion in
        // isFeatureEnabled.
        restrictionPolicy.setCellularData(!expectedState);
    }
}
