/*
 * Maps the DisableVpn setting onto the device restriction policy. The feature counts as on exactly
 * when VPN is not allowed: reading negates isVpnAllowed, and writing passes the negated state to
 * allowVpn.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.vpn;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableVpn extends BooleanBaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    DisableVpn(@NotNull final SettingsStorage settingsStorage,
               @NotNull final RestrictionPolicy restrictionPolicy,
               @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableVpn"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        return !restrictionPolicy.isVpnAllowed();
    }

    @Override
    protected void setFeatureState(boolean expectedState) throws DeviceFeatureException {
        // The value is inverted, so true forbids VPN and false permits it.
        restrictionPolicy.allowVpn(!expectedState);
    }

}
