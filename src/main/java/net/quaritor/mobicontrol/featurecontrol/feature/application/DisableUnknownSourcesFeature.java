/*
 * Boolean feature that blocks installing apps from non-market sources through RestrictionPolicy,
 * with inverted sense: enabled means non-market apps are not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableUnknownSourcesFeature extends BooleanBaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableUnknownSourcesFeature(final RestrictionPolicy policy, final SettingsStorage settingsStorage, final Logger logger) {
        super(settingsStorage, createKey("DisableUnknownSources"), logger);
        restrictionPolicy = policy;
    }

    @Override
    public boolean isFeatureEnabled() {
        return !restrictionPolicy.isNonMarketAppAllowed();
    }

    @Override
    protected void setFeatureState(boolean expectedState) {
        // For example, setFeatureState(true) calls setAllowNonMarketApps(false), which
        // isFeatureEnabled then reads back as true.
        restrictionPolicy.setAllowNonMarketApps(!expectedState);
    }
}
