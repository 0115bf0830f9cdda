package net.quaritor.mobicontrol.datacollection;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the schedules of collection and alert rules. A section holds each schedule under
 * "S_Android" plus its id, as "start filetime,end filetime,period in seconds".
 */
public class ScheduleStorage {
    public static final String SCHEDULE_KEY_PREFIX = "S_Android";

    private final SettingsStorage settingsStorage;

    @Inject
    public ScheduleStorage(@NotNull final SettingsStorage settingsStorage) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        this.settingsStorage = settingsStorage;
    }

    /**
     * The schedule's id names the section, rule and item too, so each item of each rule is
     * scheduled on its own. Null when the section has no such schedule.
     */
    @Nullable
    public Schedule get(final int scheduleId, final int ruleId, final int itemId, @NotNull final String section) {
        final String value = settingsStorage.getValue(StorageKey.forSectionAndKey(section, SCHEDULE_KEY_PREFIX + scheduleId))
                .getString().orNull();
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return IntervalSchedule.fromString(section + '.' + scheduleId + '.' + ruleId + '.' + itemId, value);
    }
}
