/*
 * Boolean feature for the share list (the share-via chooser) through RestrictionPolicy, with
 * inverted sense: feature enabled means the share list is not allowed. The state is queried from
 * the policy on every call rather than cached, so it reflects changes made elsewhere on the
 * device.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Feature to disable share list.
 *
 */
public class DisableShareList extends BooleanBaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    /**
     * The constructor.
     *
     * @param settingsStorage Settings storage
     * @param restrictionPolicy the restrictionPolicy
     * @param logger Logger
     */
    @Inject
    public DisableShareList(@NotNull final SettingsStorage settingsStorage,
                            @NotNull final RestrictionPolicy restrictionPolicy,
                            @NotNull final Logger logger) {

        super(settingsStorage, createKey("DisableShareList"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Reports true whenever the policy currently disallows the share list, whoever set it.
        return !restrictionPolicy.isShareListAllowed();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        // For example, setFeatureState(true) calls allowShareList(false), and the next
        // isFeatureEnabled then returns true.
        restrictionPolicy.allowShareList(!expectedState);
    }
}
