/*
 * Maps a boolean feature under the DisableUSBDebugging key onto the USB debugging setting of the
 * device restriction policy, inverted so that on means debugging is off.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableUSBDebuggingFeature extends BooleanBaseFeature {

	private final RestrictionPolicy restrictionPolicy;

	@Inject
	public DisableUSBDebuggingFeature(SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy, Logger logger) {
		super(settingsStorage, createKey("DisableUSBDebugging"), logger);

		this.restrictionPolicy = restrictionPolicy;
	}

	@Override
	public boolean isFeatureEnabled() {
		// Reads the live policy: debugging enabled reads as off, disabled reads as on.
		return !restrictionPolicy.isUsbDebuggingEnabled();
	}

	@Override
	protected void setFeatureState(boolean disable) {
		// disable true turns USB debugging off through the policy; false turns it back on.
		restrictionPolicy.setUsbDebuggingEnabled(!disable);
	}

}
