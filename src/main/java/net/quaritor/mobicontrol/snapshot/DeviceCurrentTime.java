package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Current time of the device, in Windows time.
 */
public class DeviceCurrentTime implements SnapshotItem {

    public static final String NAME = "DeviceTime";

    private final TimeService timeService;

    @Inject
    public DeviceCurrentTime(final TimeService timeService) {
        this.timeService = timeService;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addLong(NAME, DateTimeUtils.convertJavaTimeToWindowsTime(timeService.getCurrentTime()));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
