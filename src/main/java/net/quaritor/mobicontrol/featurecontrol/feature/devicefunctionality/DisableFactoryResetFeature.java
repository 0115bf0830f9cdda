/*
 * Represents blocking factory reset as a boolean feature keyed by "DisableFactoryReset". Both the
 * read and the write go straight to the restriction policy and invert its allow flag, so
 * isFeatureEnabled asks the policy on every call.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.devicefunctionality;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableFactoryResetFeature extends BooleanBaseFeature {

	/**
	 * Policy handle shared by the read and write paths; assigned once in the constructor.
	 */
	private final RestrictionPolicy restrictionPolicy;

	/**
	 * DisableFactoryResetFeature constructor.
	 *
	 * @param restrictionPolicy - restriction policy
	 * @param settingsStorage - settings storage
	 * @param logger - debug logger
	 */
	@Inject
	public DisableFactoryResetFeature(@NotNull final RestrictionPolicy restrictionPolicy,
									  @NotNull final SettingsStorage settingsStorage,
									  @NotNull final Logger logger) {

		super(settingsStorage, createKey("DisableFactoryReset"), logger);

		this.restrictionPolicy = restrictionPolicy;
	}

	@Override
	public boolean isFeatureEnabled() {
		// Factory reset allowed true gives false, so the feature reads as off.
		return !restrictionPolicy.isFactoryResetAllowed();
	}

	@Override
	protected void setFeatureState(final boolean enableRestriction) {
		// Restricting passes false to allowFactoryReset; lifting the restriction passes true.
		restrictionPolicy.allowFactoryReset(!enableRestriction);
	}

}
