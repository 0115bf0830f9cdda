/*
 * Maps a boolean feature keyed by "DisableScreenCapture" onto the restriction policy's screen
 * capture setting, with on meaning screen capture is turned off and the policy value negated both
 * ways.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableScreenCaptureFeature extends BooleanBaseFeature {
	private final RestrictionPolicy restrictionPolicy;

	@Inject
	public DisableScreenCaptureFeature(final SettingsStorage settingsStorage, final RestrictionPolicy restrictionPolicy,
									   final Logger logger) {
		super(settingsStorage, createKey("DisableScreenCapture"), logger);
		this.restrictionPolicy = restrictionPolicy;
	}

	@Override
	public boolean isFeatureEnabled() {
		// Negates the policy answer, so capture not enabled reads as the feature on; the false
		// argument is passed as given.
		return !this.restrictionPolicy.isScreenCaptureEnabled(false);
	}

	@Override
	protected void setFeatureState(boolean enableRestriction) {
		// Example: enableRestriction true calls setScreenCapture(false).
		this.restrictionPolicy.setScreenCapture(!enableRestriction);
	}
}
