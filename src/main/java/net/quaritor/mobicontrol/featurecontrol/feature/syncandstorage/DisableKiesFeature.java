/*
 * Maps a boolean feature under the DisableKies key onto the USB media player availability setting
 * of the device restriction policy, inverted so that on means unavailable.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableKiesFeature extends BooleanBaseFeature {

	private final RestrictionPolicy restrictionPolicy;

	@Inject
	public DisableKiesFeature(SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy, Logger logger) {
		super(settingsStorage, createKey("DisableKies"), logger);

		this.restrictionPolicy = restrictionPolicy;
	}

	@Override
	public boolean isFeatureEnabled() {
		// Reads the live policy, so the feature reports on whenever the USB media player is
		// unavailable, however that came about.
		return !restrictionPolicy.isUsbMediaPlayerAvailable(false);
	}

	@Override
	protected void setFeatureState(boolean disable) {
		// disable true sets availability to false; false makes the media player available again.
		restrictionPolicy.setUsbMediaPlayerAvailability(!disable);
	}

}
