/*
 * Boolean feature that blocks background data through RestrictionPolicy, with inverted sense:
 * enabled means background data is off. Its state is read back from the policy on each query.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableBackgroundDataFeature extends BooleanBaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableBackgroundDataFeature(RestrictionPolicy policy, SettingsStorage settingsStorage, Logger logger) {
        super(settingsStorage, createKey("DisableBackgroundData"), logger);
        restrictionPolicy = policy;
    }

    @Override
    public boolean isFeatureEnabled() {
        return !restrictionPolicy.isBackgroundDataEnabled();
    }

    @Override
    protected void setFeatureState(boolean expectedState) {
        // For example, setFeatureState(true) calls setBackgroundData(false), which
        // isFeatureEnabled then reads back as true.
        restrictionPolicy.setBackgroundData(!expectedState);
    }
}
