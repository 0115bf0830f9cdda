/*
 * Applies time changes through the platform AlarmManager and toggles the system automatic-time
 * settings through a map of injected preference features. Time and time zone go straight to
 * AlarmManager. The sync-state switch is spread across every preference in the map.
 */
package net.quaritor.mobicontrol.timesync;

import android.app.AlarmManager;

import com.google.inject.Inject;

import java.util.Date;
import java.util.Map;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.DateTimeUtils;

import org.jetbrains.annotations.NotNull;

public class AndroidPlusTimeSyncManager implements TimeSyncManager {
    private final AlarmManager alarmManager;
    private final Map<String, TimeSettingPreferencesBase> timeSettingsPreferences;
    private final Logger logger;

    @Inject
    public AndroidPlusTimeSyncManager(final AlarmManager alarmManager,
                                      @TimeSyncMap @NotNull final Map<String, TimeSettingPreferencesBase> timeSettingsPreferences,
                                      final Logger logger) {
        this.alarmManager = alarmManager;
        this.timeSettingsPreferences = timeSettingsPreferences;
        this.logger = logger;
    }

    @Override
    public void updateTime(final long timeToSync) {
        // The target time is logged in readable form before it is applied, so the log shows the
        // requested value even if setTime fails.
        logger.debug("[timesync] Time will be adjusted to: %s", DateTimeUtils.formatDateAndTime(new Date(timeToSync)));
        alarmManager.setTime(timeToSync);
    }

    @Override
    public void updateTimeZone(final String zoneId) {
        alarmManager.setTimeZone(zoneId);
    }

    @Override
    public void setTimeSyncState(final boolean state) {
        // Each preference is switched in turn. A DeviceFeatureException from one entry is logged
        // and the loop continues, so the remaining settings are still updated.
        for (final TimeSettingPreferencesBase it : timeSettingsPreferences.values()) {
            try {
                it.setTimeSettingFeatureState(state);
            } catch (final DeviceFeatureException e) {
                logger.error("Exception", e);
            }
        }

    }
}
