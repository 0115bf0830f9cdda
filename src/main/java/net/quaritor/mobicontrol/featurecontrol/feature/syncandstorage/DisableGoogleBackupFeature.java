/*
 * Exposes the device backup restriction as a boolean feature stored under the DisableGoogleBackup
 * key, inverting the policy so that the feature being on means backup is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.syncandstorage;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableGoogleBackupFeature extends BooleanBaseFeature {

	private final RestrictionPolicy restrictionPolicy;
	
	@Inject
	public DisableGoogleBackupFeature(SettingsStorage settingsStorage, RestrictionPolicy restrictionPolicy, Logger logger) {
		super(settingsStorage, createKey("DisableGoogleBackup"), logger);
		
		this.restrictionPolicy = restrictionPolicy;
	}

	@Override
	public boolean isFeatureEnabled() {
		// Reads the live policy, not a stored value: backup allowed reads as off, backup blocked
		// reads as on.
		return !restrictionPolicy.isBackupAllowed(false);
	}

	@Override
	protected void setFeatureState(boolean enable) {
		// enable true calls setBackup(false), blocking backup; false allows it again.
		restrictionPolicy.setBackup(!enable);
	}

}
