/*
 * Links a boolean feature keyed by "DisableHomeKey" to the restriction policy's home key state,
 * inverting the flag so that on means the home key is disabled.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableHomeKeyFeature extends BooleanBaseFeature {
	private final RestrictionPolicy restrictionPolicy;

	@Inject
	public DisableHomeKeyFeature(SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy, Logger logger) {
		super(settingsStorage, createKey("DisableHomeKey"), logger);
		this.restrictionPolicy = restrictionPolicy;
	}


	@Override
	public boolean isFeatureEnabled() {
		// True when the policy reports the home key as not enabled.
		return !this.restrictionPolicy.isHomeKeyEnabled();
	}


	@Override
	protected void setFeatureState(boolean enableRestriction) {
		// Example: enableRestriction true calls setHomeKeyState(false), and isFeatureEnabled then
		// reports true.
		this.restrictionPolicy.setHomeKeyState(!enableRestriction);
	}
}
