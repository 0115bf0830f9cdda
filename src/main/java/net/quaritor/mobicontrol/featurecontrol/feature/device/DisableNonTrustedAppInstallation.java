/*
 * Maps the DisableNonTrustedAppInstallation policy directly onto the RestrictionPolicy block for
 * non-trusted app installs, with no inversion because the device API is already phrased as a
 * block.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableNonTrustedAppInstallation extends BooleanBaseFeature {
    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableNonTrustedAppInstallation(@NotNull final SettingsStorage settingsStorage,
                                            @NotNull final RestrictionPolicy restrictionPolicy,
                                            @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableNonTrustedAppInstallation"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // True when the device reports installs from non-trusted sources as blocked, read fresh on
        // each call.
        return restrictionPolicy.isNonTrustedAppInstallBlocked();
    }

    @Override
    protected void setFeatureState(boolean expectedState) throws DeviceFeatureException {
        // expectedState is passed through unchanged: true turns the block on and false lifts it.
        restrictionPolicy.setNonTrustedAppInstallBlock(expectedState);
    }
}
