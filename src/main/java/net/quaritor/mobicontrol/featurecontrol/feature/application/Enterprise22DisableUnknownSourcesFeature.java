/*
 * Implements DisableUnknownSources on the secure install-non-market-apps setting. The constructor
 * gives the base class that setting's URI for its content observer. setPreferenceEnabled writes 1
 * or 0 and logs it. isPreferenceEnabled reads any positive value as on and treats a missing
 * setting as off. getToastMessage returns the unknown-sources restriction text from resources.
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
 * Provides device feature DisableUnknownSources.
 */
@Permission(id = Manifest.permission.WRITE_SECURE_SETTINGS, target = Settings.Secure.class)
@SuppressWarnings("AccessStaticViaInstance")
public class Enterprise22DisableUnknownSourcesFeature extends SettingsPreferenceBaseFeature {

    private static final String TAG = Enterprise22DisableUnknownSourcesFeature.class.getSimpleName();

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
	public Enterprise22DisableUnknownSourcesFeature(Context context, SettingsStorage storage, FeatureToaster toaster, Logger logger) {

		super(context, storage, "DisableUnknownSources", toaster, logger, true);

		// Registers the watched URI with the base class, so the observer the base class manages
		// follows this particular setting.
		setObserverUri(Settings.Secure.getUriFor(Settings.Secure.INSTALL_NON_MARKET_APPS));

	}

	@Override
	protected void setPreferenceEnabled(Context context, boolean isEnabled) {

        // Booleans map to integers: true becomes 1 and false becomes 0.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS,
				isEnabled ? 1 : 0);

		getLogger().info("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(isEnabled));
	}

	@Override
	protected boolean isPreferenceEnabled(Context context) {

		boolean isPreferenceEnabled = true;

		try {
            int settingValue =
                    Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);

			// Example: a stored 1 reads as true, meaning installs from outside the market are
			// allowed, and a stored 0 reads as false.
			isPreferenceEnabled = (settingValue > 0);

		} catch (Settings.SettingNotFoundException e) {

			// A missing key is reported as off rather than the true initial value, and the
			// exception message is logged.
			isPreferenceEnabled = false;
			getLogger().error("[%s] [isPreferenceEnabled] - err, e=%s", TAG, e.getMessage());

		}
		return isPreferenceEnabled;
	}

	@Override
	public String getToastMessage() {

		return getContext().getString(R.string.str_toast_disable_unknown_sources);

	}
}
