/*
 * Maps one on/off feature, keyed by "DisableUserMobileDataLimit", onto the restriction policy's
 * user mobile data limit permission. The feature counts as on when the limit is not allowed, so
 * both the read and the write invert the policy flag.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.device;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableUserMobileDataLimit extends BooleanBaseFeature {
	@NotNull private final RestrictionPolicy restrictionPolicy;

	@Inject
	public DisableUserMobileDataLimit(@NotNull final SettingsStorage settingsStorage,
									  @NotNull final RestrictionPolicy restrictionPolicy,
									  @NotNull final Logger logger) {

		super(settingsStorage, createKey("DisableUserMobileDataLimit"), logger);

		this.restrictionPolicy = restrictionPolicy;
	}

	@Override
	public boolean isFeatureEnabled() throws DeviceFeatureException {
		// Reads the live policy state on each call: if the policy reports the limit as not
		// allowed, this returns true.
		return !restrictionPolicy.isUserMobileDataLimitAllowed();
	}

	@Override
	protected void setFeatureState(final boolean enableRestriction) throws DeviceFeatureException {
		// Example: enableRestriction true calls allowUserMobileDataLimit(false), after which
		// isFeatureEnabled returns true.
		restrictionPolicy.allowUserMobileDataLimit(!enableRestriction);
	}
}
