/*
 * Connects the BlockOsUpgrade policy key, rather than a key named after the class, to the
 * RestrictionPolicy OTA upgrade permission, inverting the value and logging whether each write
 * succeeded.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Feature to switch on/off OTA Updates.
 */
public class DisableOtaUpdateFeature extends BooleanBaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableOtaUpdateFeature(@NotNull final RestrictionPolicy restrictionPolicy,
                                   @NotNull SettingsStorage settingsStorage,
                                   @NotNull final Logger logger) {
        super(settingsStorage, createKey("BlockOsUpgrade"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // True when the device reports OTA upgrades as not allowed.
        return !restrictionPolicy.isOTAUpgradeAllowed();
    }

    @Override
    protected void setFeatureState(final boolean expectedState) {
        // A false result from allowOTAUpgrade is only logged as a warning, not thrown, so the
        // caller sees no error; a later isFeatureEnabled read shows what the device actually kept.
        if (restrictionPolicy.allowOTAUpgrade(!expectedState)) {
            getLogger().debug("[DisableOtaUpdateFeature][setFeatureState] Applied new OTA policy");
        } else {
            getLogger().warn("[DisableOtaUpdateFeature][setFeatureState] Failed to apply new OTA policy");
        }
    }
}
