/*
 * Binds the base setting feature to the "auto_time" key, the system automatic date-and-time
 * switch. It chooses which settings table to observe based on the platform version.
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
 * Holds the "Automatic date and time" setting state
 */
public class TimeSettingsPreferences extends TimeSettingPreferencesBase {

    public static final String AUTO_TIME = "auto_time";

    @Inject
    public TimeSettingsPreferences(final Context context, final SettingsStorage settingsStorage, final FeatureToaster toaster, final Logger logger) {
        super(context, settingsStorage, toaster, logger, AUTO_TIME);
        // Observes the auto_time key, which lives in Settings.Global from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Only the observer URI depends on the API level. Writes and reads still go through
            // Settings.System in the base class.
            setObserverUri(Settings.Global.getUriFor(AUTO_TIME));
        } else {
            setObserverUri(Settings.System.getUriFor(AUTO_TIME));
        }
    }
}
