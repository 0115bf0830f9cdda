/*
 * Stores the definitions update schedule and the time of the last successful definitions update in
 * the Shield section of SettingsStorage. The schedule interval key and id are passed to
 * BaseScheduleStorage. This class adds the last-update timestamp and deletes it again in clean().
 */
package net.quaritor.mobicontrol.shield.definition;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.NullSchedule;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.shield.BaseScheduleStorage;

import org.jetbrains.annotations.NotNull;

public class DefinitionStorage extends BaseScheduleStorage {

    public static final String SHIELD_SECTION = "Shield";

    @VisibleForTesting
    static final StorageKey LAST_DEFINITIONS_UPDATE = StorageKey.forSectionAndKey(SHIELD_SECTION, "LastDefUpdate");
    @VisibleForTesting
    static final StorageKey SCHEDULE_INTERVAL = StorageKey.forSectionAndKey(SHIELD_SECTION, "DefSched");
    @VisibleForTesting
    static final String SCHEDULE_ID = DefinitionStorage.class.getCanonicalName() + ".schedule";

    @Inject
    public DefinitionStorage(SettingsStorage settingsStorage, Logger logger) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage, logger);
    }

    @Override
    @NotNull
    protected Schedule createDefaultSchedule() {
        // When no schedule is configured, a NullSchedule under the same id is used as the default.
        return new NullSchedule(SCHEDULE_ID);
    }


    @NotNull
    public Date getLastDefinitionsUpdateDate() {
        // A missing value falls back to 0, so a device that has never updated gets Date(0) rather
        // than null.
        long lastScanMillis = getSettingsStorage().getValue(LAST_DEFINITIONS_UPDATE).getLong().or(Long.valueOf(0));

        return new Date(lastScanMillis);
    }


    public void updateLastDefinitionsUpdateDate(@NotNull final Date lastDefinitionsUpdateDate) {
        getSettingsStorage().setValue(LAST_DEFINITIONS_UPDATE, StorageValue.fromDate(lastDefinitionsUpdateDate));
    }

    @Override
    public void clean() {
        super.clean();
        // Base cleanup runs first, then the last-update key is deleted, so a later read returns
        // Date(0) again.
        getSettingsStorage().deleteKey(LAST_DEFINITIONS_UPDATE);
    }

}
