/*
 * Schedules alternating wakeups for periodic location work: one at each period boundary counted
 * from startTime to begin acquiring a fix, and one LOCATION_ACQUIRING_PERIOD later to process it.
 * getNextTime flips isLocationUpdateSchedule on each call after the start, so callers read
 * isOnLocationUpdateSchedule after getNextTime to learn which kind of time was just returned.
 */
package net.quaritor.mobicontrol.location;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Periodic schedule for location update frequency.
 * <p/>
 * Will calculate next time when location should get updated and when location should be processed.
 */
public class LocationPeriodicSchedule implements Schedule {

    public static final long LOCATION_ACQUIRING_PERIOD = 60000L;
    private final String id;
    private final long startTime;
    private final long endTime;
    private final long timePeriodMillis;
    private boolean isLocationUpdateSchedule;
    private final Logger logger;

    public LocationPeriodicSchedule(final String idIn, final long startTimeIn, final long endTimeIn, final long timePeriodMillisIn, final Logger logger) {
        Assert.isTrue(startTimeIn < endTimeIn, "start time must be before end time");
        // Requiring a period longer than the acquiring window keeps each processing time before
        // the next period boundary.
        Assert.isTrue(timePeriodMillisIn > LOCATION_ACQUIRING_PERIOD,
                "location update period must be greater than " + Long.toString(LOCATION_ACQUIRING_PERIOD) + " milliseconds");

        id = idIn;
        startTime = startTimeIn;
        endTime = endTimeIn;
        timePeriodMillis = timePeriodMillisIn;
        this.logger=logger;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean shouldWakeup() {
        return true;
    }

    @Override
    public boolean hasNext(long currentTime) {
        // A pending processing time is always granted, so the last acquisition in the window still
        // gets processed even when another full period no longer fits before endTime.
        return isLocationUpdateSchedule || currentTime + timePeriodMillis < endTime;
    }

    @Override
    public long getNextTime(long currentTime) {
        long nextTime;

        if (startTime > currentTime) {
            isLocationUpdateSchedule = true;
            logger.debug("[%s][scheduler : %s][getNextTime] for ACQUIRING LOCATION UPDATE", getClass(), getId());
            return startTime;
        }

        // Example with startTime 0 and a period of 300000: a call at 0 with the flag set returns 0
        // - 0 + 60000 = 60000 for processing; a call at 60000 gives an elapsed 60000 and returns
        // 60000 - 60000 + 300000 = 300000 for the next acquisition.
        long timeElapsedSinceLastPeriod = (currentTime - startTime) % timePeriodMillis;

        if (isLocationUpdateSchedule) {
            isLocationUpdateSchedule = false;
            logger.debug("[%s][scheduler : %s][getNextTime] for LOCATION PROCESSING", getClass(), getId());
            nextTime = currentTime - timeElapsedSinceLastPeriod + LOCATION_ACQUIRING_PERIOD;
        } else {
            isLocationUpdateSchedule = true;
            logger.debug("[%s][scheduler : %s][getNextTime] for ACQUIRING LOCATION UPDATE", getClass(), getId());
            nextTime = currentTime - timeElapsedSinceLastPeriod + timePeriodMillis;
        }

        return nextTime;
    }

    public boolean isOnLocationUpdateSchedule() {
        return isLocationUpdateSchedule;
    }

}
