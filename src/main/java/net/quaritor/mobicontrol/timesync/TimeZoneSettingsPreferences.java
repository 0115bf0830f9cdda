/*
 * Ties the base time-setting preference logic to the auto_time_zone system setting and points its
 * observer at the URI that holds that setting.
 */
package net.quaritor.mobicontrol.timesync;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Manages the automatic time zone setting
 */
public class TimeZoneSettingsPreferences extends TimeSettingPreferencesBase {

	public static final String AUTO_TIME_ZONE = "auto_time_zone";

	@Inject
	TimeZoneSettingsPreferences(Context context, SettingsStorage settingsStorage, FeatureToaster toaster, Logger logger) {
		super(context, settingsStorage, toaster, logger, AUTO_TIME_ZONE);

		// From API 17 the auto_time_zone setting lives in Settings.Global; older releases keep it
		// in Settings.System.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setObserverUri(Settings.Global.getUriFor(AUTO_TIME_ZONE));
		} else {
			setObserverUri(Settings.System.getUriFor(AUTO_TIME_ZONE));
		}
	}
}
