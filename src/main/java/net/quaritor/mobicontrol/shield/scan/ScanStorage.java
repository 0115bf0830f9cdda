package net.quaritor.mobicontrol.shield.scan;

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
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Storage for scan policy configuration.
 */
public class ScanStorage extends BaseScheduleStorage {

    // time in milliseconds since epoch of the last scan
    @VisibleForTesting
    static final StorageKey LAST_SCAN = StorageKey.forSectionAndKey("Shield", "LastScan");

    /**
     * Holds the scan schedule interval, which the base class reads and writes under this key.
     */
    @VisibleForTesting
    static final StorageKey SCHEDULE_INTERVAL = StorageKey.forSectionAndKey("Shield", "ScanSched");

    /**
     * Derived from the class name, giving "net.quaritor.mobicontrol.shield.scan.ScanStorage.schedule".
     * Renaming or moving the class changes the id.
     */
    @VisibleForTesting
    static final String SCHEDULE_ID = ScanStorage.class.getCanonicalName() + ".schedule";

    /**
     * Creates storage for scan settings.
     *
     * @param settingsStorage storage for settings
     * @param logger logger
     */
    @Inject
    public ScanStorage(final SettingsStorage settingsStorage, final Logger logger) {
        super(SCHEDULE_INTERVAL, SCHEDULE_ID, settingsStorage, logger);
    }

    @NotNull
    @Override
    protected Schedule createDefaultSchedule() {
        // With no stored schedule, the default is a NullSchedule under the same id.
        return new NullSchedule(SCHEDULE_ID);
    }

    @NotNull
    public Date getLastScanDate() {
        // A missing value yields 0, so a device that never completed a scan reports the epoch as
        // its last scan.
        final long lastScanMillis = getSettingsStorage().getValue(LAST_SCAN).getLong().or(0L);
        return new Date(lastScanMillis);
    }

    public void updateLastScanDate(final Date lastScanDate) {
        // Null is rejected before anything is written to settings.
        Assert.notNull(lastScanDate, "lastScanDate parameter can't be null.");
        getSettingsStorage().setValue(LAST_SCAN, StorageValue.fromDate(lastScanDate));
    }
}
