/*
 * Backs the DisableClipboardSharing policy with the RestrictionPolicy clipboard-share permission,
 * where the restriction is on exactly when sharing is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableClipboardSharing extends BooleanBaseFeature {
    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    DisableClipboardSharing(@NotNull final SettingsStorage settingsStorage,
                            @NotNull final RestrictionPolicy restrictionPolicy,
                            @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableClipboardSharing"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws DeviceFeatureException {
        // Negates the device value on each read, so this class keeps no state of its own.
        return !restrictionPolicy.isClipboardShareAllowed();
    }

    @Override
    protected void setFeatureState(boolean featureState) throws DeviceFeatureException {
        // featureState true turns sharing off through allowClipboardShare(false); false turns it
        // back on.
        restrictionPolicy.allowClipboardShare(!featureState);
    }
}
