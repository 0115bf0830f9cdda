/*
 * Connects the DisableSdCardWriting policy to the RestrictionPolicy SD card write permission, with
 * the restriction on whenever writing to the SD card is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableSdCardWriting extends BooleanBaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableSdCardWriting(@NotNull final SettingsStorage settingsStorage,
                                @NotNull final RestrictionPolicy restrictionPolicy,
                                @NotNull final Logger logger) {
        super(
                settingsStorage,
                createKey("DisableSdCardWriting"),
                logger
        );

        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Reads the permission from the device on every call and negates it, so when writes are
        // allowed this returns false.
        return !restrictionPolicy.isSDCardWriteAllowed();
    }

    @Override
    protected void setFeatureState(final boolean featureState) throws DeviceFeatureException {
        // featureState true calls allowSDCardWrite(false); false calls allowSDCardWrite(true).
        restrictionPolicy.allowSDCardWrite(!featureState);
    }
}
