/*
 * Maps a boolean feature under the DisableSDCard key onto the SD card state of the device
 * restriction policy, inverted so that on means the card is disabled.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableSDCardFeature extends BooleanBaseFeature {

	private final RestrictionPolicy restrictionPolicy;

	@Inject
	public DisableSDCardFeature(SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy, Logger logger) {
		super(settingsStorage, createKey("DisableSDCard"), logger);

		this.restrictionPolicy = restrictionPolicy;
	}

	@Override
	public boolean isFeatureEnabled() {
		// Reads the live policy: an enabled card reads as off, a disabled one as on.
		return !restrictionPolicy.isSdCardEnabled();

	}

	@Override
	protected void setFeatureState(boolean disable) {
		// disable true sets the SD card state to false; false re-enables the card.
		restrictionPolicy.setSdCardState(!disable);
	}

}
