/*
 * Schedule that repeats at a fixed period measured from the current time. A period of 0 means no
 * further runs, and updatePeriod changes the interval for later calls.
 */
package net.quaritor.mobicontrol.timesync;

import net.quaritor.mobicontrol.schedule.Schedule;

public class TimeSyncSchedule implements Schedule {
    private long period;

    public TimeSyncSchedule(final long syncTimePeriod) {
        this.period = syncTimePeriod;
    }

    @Override
    public String getId() {
        // The class name is used as the id, so every instance shares one id.
        return TimeSyncSchedule.class.getCanonicalName();
    }

    @Override
    public boolean shouldWakeup() {
        return false;
    }

    @Override
    public boolean hasNext(final long currentTime) {
        // Any nonzero period reports another run.
        return period != 0;
    }

    @Override
    public long getNextTime(final long currentTime) {
        // For example, a period of 60000 at current time 1000 gives 61000.
        return period + currentTime;
    }

    public void updatePeriod(final long syncPeriod) {
        this.period = syncPeriod;
    }
}
