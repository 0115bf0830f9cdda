/*
 * Ties one boolean feature, keyed by "DisableWallpaperChange", to the restriction policy's
 * wallpaper change permission. The feature counts as on when wallpaper changes are disallowed, so
 * the read and the write both negate the policy flag. The two negations must stay in step, or the
 * state reported would contradict the state just applied.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Controls the wallpaper setting.
 */
public class DisableWallpaperChange extends BooleanBaseFeature {

    /**
     * Policy handle used by both the read and the write path; assigned once in the constructor.
     */
    private final RestrictionPolicy restrictionPolicy;

    /**
     * DisableWallpaperChange constructor.
     *
     * @param settingsStorage settings storage
     * @param restrictionPolicy restriction policy
     * @param logger     debug logger
     */
    @Inject
    public DisableWallpaperChange(@NotNull final SettingsStorage settingsStorage,
                                  @NotNull final RestrictionPolicy restrictionPolicy,
                                  @NotNull final Logger logger) {

        super(settingsStorage, createKey("DisableWallpaperChange"), logger);

        this.restrictionPolicy = restrictionPolicy;
    }

	@Override
	public boolean isFeatureEnabled() throws DeviceFeatureException {
		// Negated so that a disallowed wallpaper change reads as the feature being on.
		return !restrictionPolicy.isWallpaperChangeAllowed();
	}

	@Override
	protected void setFeatureState(final boolean enableRestriction) throws DeviceFeatureException {
		// Example: enableRestriction true calls allowWallpaperChange(false); false calls
		// allowWallpaperChange(true).
		restrictionPolicy.allowWallpaperChange(!enableRestriction);
	}
}
