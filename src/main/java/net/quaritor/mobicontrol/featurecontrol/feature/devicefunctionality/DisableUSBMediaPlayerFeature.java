/*
 * Maps a boolean feature keyed by "DisableUSBMediaPlayer" onto the restriction policy's USB media
 * player availability, where on means the player is made unavailable.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableUSBMediaPlayerFeature extends BooleanBaseFeature {
	private final RestrictionPolicy restrictionPolicy;

	@Inject
	public DisableUSBMediaPlayerFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy,
										final Logger logger) {
		super(settingsStorage, createKey("DisableUSBMediaPlayer"), logger);
		this.restrictionPolicy = restrictionPolicy;
	}

	@Override
	public boolean isFeatureEnabled() {
		// Unavailable gives true; the false argument is handed to the policy unchanged.
		return !this.restrictionPolicy.isUsbMediaPlayerAvailable(false);
	}

	@Override
	protected void setFeatureState(boolean enableRestriction) {
		// Restricting calls setUsbMediaPlayerAvailability(false); lifting it passes true, keeping
		// the write in step with the negated read above.
		this.restrictionPolicy.setUsbMediaPlayerAvailability(!enableRestriction);
	}
}
