package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.NullSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Stores the quarantine clearing schedule and the time of the last clearing under the Shield
 * settings section.
 */
public class QuarantineStorage extends BaseScheduleStorage {
    static final StorageKey LAST_QUARANTINE_CLEAR = StorageKey.forSectionAndKey("Shield", "LastQuarClr");
    static final StorageKey SCHEDULE_INTERVAL = StorageKey.forSectionAndKey("Shield", "QuarSched");
    static final String SCHEDULE_ID = QuarantineStorage.class.getCanonicalName() + ".schedule";

    @Inject
    public QuarantineStorage(final SettingsStorage settingsStorage, final Logger logger) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage, logger);
    }

    @Override
    @NotNull
    protected Schedule createDefaultSchedule() {
        return new NullSchedule(SCHEDULE_ID);
    }

    public void updateLastQuarantineClearDate(@NotNull final Date lastClearDate) {
        getSettingsStorage().setValue(LAST_QUARANTINE_CLEAR, StorageValue.fromDate(lastClearDate));
    }
}
