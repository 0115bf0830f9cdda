/*
 * Presents the restriction policy's mock location setting as a boolean feature keyed by
 * "DisableMockLocations". On means mock locations are turned off, so reads and writes both negate
 * the policy value.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableMockLocationsFeature extends BooleanBaseFeature {
	private final RestrictionPolicy restrictionPolicy;

	@Inject
	public DisableMockLocationsFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy,
									   final Logger logger) {
		super(settingsStorage, createKey("DisableMockLocations"), logger);
		this.restrictionPolicy = restrictionPolicy;
	}

	@Override
	public boolean isFeatureEnabled() {
		// Mock location enabled false yields true, meaning the feature is on.
		return !this.restrictionPolicy.isMockLocationEnabled();
	}

	@Override
	protected void setFeatureState(boolean enableRestriction) {
		// Restricting calls setMockLocation(false); clearing the restriction calls
		// setMockLocation(true).
		this.restrictionPolicy.setMockLocation(!enableRestriction);
	}
}
