/*
 * Boolean feature backed by ApplicationPolicy's installation mode: enabled writes mode 0 and
 * disabled writes mode 1. The state is read back from the policy on every query rather than kept
 * in this object. Nothing the policy throws is caught here.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.ApplicationPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableApplicationInstallation extends BooleanBaseFeature {

    private final ApplicationPolicy applicationPolicy;

    @Inject
    public DisableApplicationInstallation(@NotNull final ApplicationPolicy applicationPolicy, @NotNull final SettingsStorage settingsStorage,
            @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableApplicationInstallation"), logger);
        this.applicationPolicy = applicationPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Only mode 0 counts as enabled. Any other value the policy returns, not just 1, reads as
        // the feature being off.
        return applicationPolicy.getApplicationInstallationMode() == 0;
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        // 0 blocks installation, 1 allows it
        applicationPolicy.setApplicationInstallationMode(expectedState ? 0 : 1);
    }
}
