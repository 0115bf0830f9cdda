/*
 * Implements the DisableCellularData feature on the secure setting named "mobile_data", through
 * the base class's preference read and write hooks. Writes store 1 or 0 and log the value. Reads
 * treat any positive number as on and treat a missing setting as off. The permission annotation
 * declares that writing secure settings is required, and the toast text comes from the mobile-data
 * string resource.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.featurecontrol.SettingsPreferenceBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Provides device feature DisableCellularData.
 */
@Permission(id = Manifest.permission.WRITE_SECURE_SETTINGS, target = Settings.Secure.class)
@SuppressWarnings("AccessStaticViaInstance")

public class Enterprise22DisableCellularDataFeature extends SettingsPreferenceBaseFeature {

	private static final String TAG =
            Enterprise22DisableCellularDataFeature.class.getSimpleName();

    /**
     * Feature name passed to the base constructor.
     */
    private static final String DISABLE_CELLULAR_DATA = "DisableCellularData";

	/**
	 * Ctor.
	 *
	 * @param context
	 *            {@link Context}
	 * @param storage
	 *            settings storage
	 * @param toaster
	 *            toast notification
	 */
	@Inject
	public Enterprise22DisableCellularDataFeature(Context context, SettingsStorage storage, FeatureToaster toaster,
			Logger logger) {

		super(context, storage, DISABLE_CELLULAR_DATA, toaster, logger, true);

	}

	@Override
	protected void setPreferenceEnabled(Context context, boolean isEnabled) {

        // The key is a literal string rather than a Settings.Secure constant; true writes 1 and
        // false writes 0.
        Settings.Secure.putInt(context.getContentResolver(), "mobile_data", isEnabled ? 1 : 0);
		getLogger().info("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(isEnabled));
	}

	@Override
	protected boolean isPreferenceEnabled(Context context) {

		boolean isPreferenceEnabled = true;

		try {
            int settingValue = Settings.Secure.getInt(context.getContentResolver(), "mobile_data");

			// Example: a stored 1 gives true and a stored 0 gives false.
			isPreferenceEnabled = (settingValue > 0);

		} catch (Settings.SettingNotFoundException e) {

			// If the key is absent, the result is false rather than the true initial value, and
			// the exception message is logged.
			isPreferenceEnabled = false;
			getLogger().error("[%s] [isPreferenceEnabled] - err, e=%s", TAG, e.getMessage());

		}
		return isPreferenceEnabled;
	}

	@Override
	public String getToastMessage() {

		return getContext().getString(R.string.str_toast_disable_mobile_data);

	}

}
