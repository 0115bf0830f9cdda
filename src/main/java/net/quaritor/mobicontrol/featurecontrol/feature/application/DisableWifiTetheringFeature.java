/*
 * Maps a boolean feature onto the enterprise restriction policy's Wi-Fi tethering switch. The
 * feature reads as enabled when Wi-Fi tethering is off. Applying a state writes the inverse to the
 * policy, but only when isTetheringEnabled reports true.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableWifiTetheringFeature extends BooleanBaseFeature {

	private final RestrictionPolicy restrictionPolicy;

	@Inject
	public DisableWifiTetheringFeature(final RestrictionPolicy restrictionPolicy, final SettingsStorage storage, final Logger logger) {
		super(storage, createKey("DisableWifiTethering"), logger);
		this.restrictionPolicy = restrictionPolicy;
	}

	@Override
	public boolean isFeatureEnabled() {
		return !restrictionPolicy.isWifiTetheringEnabled();
	}

	@Override
	protected void setFeatureState(final boolean expectedState) {
		// When tethering as a whole is off, the request is dropped without a log or exception, and
		// isFeatureEnabled keeps reporting what the policy holds.
		if(restrictionPolicy.isTetheringEnabled()) {
			restrictionPolicy.setWifiTethering(!expectedState);
		}
	}
}
