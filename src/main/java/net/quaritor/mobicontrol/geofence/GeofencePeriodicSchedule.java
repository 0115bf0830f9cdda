/*
 * Names each geofence period schedule "S_Android" followed by its index, and keeps that index for
 * callers that need it.
 */
package net.quaritor.mobicontrol.geofence;

import net.quaritor.mobicontrol.location.LocationPeriodicSchedule;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * @see GeofencePeriodicScheduleListener
 */
public class GeofencePeriodicSchedule extends LocationPeriodicSchedule {

    private final int idx;

    public GeofencePeriodicSchedule(final int idx, final long startTime, final long endTime, final long locationUpdateWaitDuration,
            final Logger logger) {
        super("S_Android" + idx, startTime, endTime, locationUpdateWaitDuration, logger);
        this.idx = idx;
    }

    public int getIdx() {
        return idx;
    }
}
