/*
 * Binds a boolean feature keyed by "DisableNFC" to the restriction policy's NFC switch, where on
 * means NFC is disabled and each direction inverts the flag.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableNfcFeature extends BooleanBaseFeature {
	private final RestrictionPolicy restrictionPolicy;

	@Inject
	public DisableNfcFeature(SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy, Logger logger) {
		super(settingsStorage, createKey("DisableNFC"), logger);
		this.restrictionPolicy = restrictionPolicy;
	}

	@Override
	public boolean isFeatureEnabled() {
		// Returns true when the policy reports NFC as not enabled.
		return !this.restrictionPolicy.isNFCEnabled();
	}

	@Override
	protected void setFeatureState(boolean enableRestriction) {
		// Example: enableRestriction true calls setEnableNFC(false); false calls
		// setEnableNFC(true).
		this.restrictionPolicy.setEnableNFC(!enableRestriction);
	}
}
