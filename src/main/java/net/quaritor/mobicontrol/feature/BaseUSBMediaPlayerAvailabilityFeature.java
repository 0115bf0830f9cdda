/*
 * Maps a boolean feature onto the device RestrictionPolicy's USB media player availability,
 * inverted: the feature counts as enabled when the player is unavailable. The wanted state comes
 * from two settings in the DeviceFeature section, and either one being true asks for the player to
 * be blocked. Subclasses only choose the feature key passed to createKey.
 */
package net.quaritor.mobicontrol.feature;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

public abstract class BaseUSBMediaPlayerAvailabilityFeature extends BooleanBaseFeature {
    protected static final String DISABLE_USBMEDIA_PLAYER = "DisableUsbMediaPlayer";
    protected static final String DISABLE_KIES = "DisableKies";

    private final StorageKey disableUSBMediaPlayer = StorageKey.forSectionAndKey("DeviceFeature", DISABLE_USBMEDIA_PLAYER);
    private final StorageKey disableKies = StorageKey.forSectionAndKey("DeviceFeature", DISABLE_KIES);

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    protected BaseUSBMediaPlayerAvailabilityFeature(@NotNull final String featureKey,
                                                    @NotNull final SettingsStorage settingsStorage,
                                                    @NotNull final RestrictionPolicy restrictionPolicy,
                                                    @NotNull final Logger logger) {
        super(settingsStorage, createKey(featureKey), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // True means the restriction is in force, i.e. the policy reports the media player as
        // unavailable.
        return !restrictionPolicy.isUsbMediaPlayerAvailable(false);
    }

    @Override
    protected void setFeatureState(final boolean expectedState) {
        // A wanted state of true sets availability to false, turning the player off.
        restrictionPolicy.setUsbMediaPlayerAvailability(!expectedState);
    }

    @Override
    public boolean shouldFeatureBeEnabled() {
        // Each setting counts as false when no boolean is stored, so the feature stays off unless
        // one of the two keys is explicitly true.
        return getSettingsStorage().getValue(disableUSBMediaPlayer).getBoolean().or(false) 
        		|| getSettingsStorage().getValue(disableKies).getBoolean().or(false);
    }
}
