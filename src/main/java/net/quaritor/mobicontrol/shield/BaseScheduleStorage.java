/*
 * Base class that stores a schedule interval as a string under one StorageKey and turns it back
 * into a Schedule. getSchedule reads the key from SettingsStorage on every call. It parses a
 * stored value into an IntervalSchedule named by scheduleId, or asks the subclass for a default
 * when nothing is stored. clean deletes the key so the default applies again.
 */
package net.quaritor.mobicontrol.shield;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Stores scheduler related information - the schedule interval
 */
public abstract class BaseScheduleStorage {

    private final StorageKey scheduleIntervalKey;
    private final String scheduleId;

    private final SettingsStorage settingsStorage;

    private final Logger logger;

    /**
     * The key must be non-null and the id non-empty, and both are checked up front; the storage
     * and logger are not checked.
     */
    protected BaseScheduleStorage(final StorageKey scheduleIntervalKey,
                                  final String scheduleId,
                                  final SettingsStorage settingsStorage,
                                  final Logger logger) {
        Assert.notNull(scheduleIntervalKey, "scheduleIntervalKey parameter can't be null.");
        Assert.hasLength(scheduleId, "scheduleId parameter can't be null or empty.");
        this.scheduleIntervalKey = scheduleIntervalKey;
        this.scheduleId = scheduleId;
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    public Schedule getSchedule() {
        logger.debug("[%s][getUpdateSchedule] - begin", getClass().getCanonicalName());
        // orNull turns an absent value into null, which selects the subclass default below;
        // nothing is cached between calls.
        final String scheduleString = settingsStorage.getValue(scheduleIntervalKey).getString().orNull();
        logger.debug("[%s][getUpdateSchedule] - scheduleString: %s", getClass().getCanonicalName(), scheduleString);
        final Schedule schedule;
        if (scheduleString == null) {
            schedule = createDefaultSchedule();
        } else {
            schedule = IntervalSchedule.fromString(scheduleId, scheduleString);
        }
        logger.debug("[%s][getUpdateSchedule] - end - %s", getClass().getCanonicalName(), schedule);
        return schedule;
    }

    /**
     * Clean all values from storage
     */
    public void clean() {
        settingsStorage.deleteKey(scheduleIntervalKey);
    }

    @NotNull
    protected SettingsStorage getSettingsStorage() {
        return settingsStorage;
    }

    /**
     * Called only when no interval is stored, and it must return a schedule, never null.
     */
    @NotNull
    protected abstract Schedule createDefaultSchedule();
}
