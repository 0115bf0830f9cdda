/*
 * Treats GPS as persisted when it is both switched on and locked against user state changes, and
 * moves the device into or out of that state through LocationPolicy. setFeatureState first
 * compares the requested state with isFeatureEnabled and makes no policy call when they already
 * match. Each policy call's boolean result goes only to the debug log.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.location;

import android.app.enterprise.LocationPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class MdmV3EnableGpsPersistFeature extends BooleanBaseFeature {

    private final LocationPolicy locationPolicy;

    @Inject
    public MdmV3EnableGpsPersistFeature(@NotNull final LocationPolicy locationPolicy,
                                                @NotNull final SettingsStorage settingsStorage,
                                                @NotNull final Logger logger) {
        super(settingsStorage, createKey("PersistGps"), logger);
        this.locationPolicy = locationPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Both conditions must hold: GPS that is on but still changeable, or locked but off, reads
        // as not persisted.
        return locationPolicy.isGPSOn() && !locationPolicy.isGPSStateChangeAllowed();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        if (isFeatureEnabled() == expectedState) {
            getLogger().debug("[MdmV3EnableGpsPersistFeature][setFeatureState] Current feature state is %s, no changes required", isFeatureEnabled());
        } else if (expectedState) {
            // GPS is started before changes are restricted, so the lock applies to a running GPS.
            // If either call returns false, no exception is raised.
            boolean started = locationPolicy.startGPS(true);
            boolean changesRestricted = locationPolicy.setGPSStateChangeAllowed(false);
            getLogger().debug("[MdmV3EnableGpsPersistFeature][setFeatureState] Set Persistence On. Started: %s, changes restricted: %s", started, changesRestricted);
        } else {
            // Turning the feature off only allows state changes again and leaves GPS running.
            // Afterwards isFeatureEnabled reads false because changes are allowed.
            boolean result = locationPolicy.setGPSStateChangeAllowed(true);
            getLogger().debug("[MdmV3EnableGpsPersistFeature][setFeatureState] Allowing changes, result: %s", result);
        }
    }
}
