/*
 * Maps a boolean feature under the DisableMassStorage key onto the USB mass storage setting of the
 * device restriction policy, inverted so that on means mass storage is off.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableMassStorageFeature extends BooleanBaseFeature {

	private final RestrictionPolicy restrictionPolicy;

	@Inject
	public DisableMassStorageFeature(SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy, Logger logger) {
		super(settingsStorage, createKey("DisableMassStorage"), logger);

		this.restrictionPolicy = restrictionPolicy;
	}

	@Override
	public boolean isFeatureEnabled() {
		// Reads the live policy: mass storage enabled reads as off, disabled reads as on.
		return !restrictionPolicy.isUsbMassStorageEnabled(false);

	}

	@Override
	protected void setFeatureState(boolean disable) {
		// disable true turns USB mass storage off through the policy; false turns it back on.
		restrictionPolicy.setUsbMassStorage(!disable);
	}

}
