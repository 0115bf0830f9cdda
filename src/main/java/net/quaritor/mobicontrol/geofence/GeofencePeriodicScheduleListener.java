/*
 * Drives the location filter from schedule callbacks. Each onSchedule call either starts the
 * filter, while the schedule reports it is in its location update period, or stops it and, if a
 * best fix was kept, saves it as the last position and passes it to FenceHandler for each fence.
 * The filter here only records the best fix, and is read when the period ends. onRemove stops the
 * filter so location updates stop when the schedule is removed.
 */
package net.quaritor.mobicontrol.geofence;

import java.util.List;

import net.quaritor.mobicontrol.location.LbsProvider;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.util.Assert;

/**
 * A schedule listener for geo-fencing rules of a {@link GeofencePeriodicSchedule} item.
 * While the schedule is in its location update period, location updates are filtered to keep the best one;
 * when the period ends, the best location is stored as the last position and checked against all fences.
 */
public class GeofencePeriodicScheduleListener implements ScheduleListener {

    private final GeofencePolicyStorage geofencePolicyStorage;
    private final GeofencePeriodicSchedule periodicSchedule;
    private final Logger logger;
    private final FenceHandler fenceHandler;
    private final List<Fence> fences;
    private final GeofenceLocationFilter locationFilter;

    public GeofencePeriodicScheduleListener(final GeofencePeriodicSchedule periodicGeofenceSchedule, final LbsProvider lbsProvider,
            final Logger logger, final FenceHandler fenceHandler, final List<Fence> fences, final GeofencePolicyStorage geofencePolicyStorage) {
        // Fails unless at least one fence is given.
        Assert.isTrue(fences != null && !fences.isEmpty(), "there must be at least one geofence rule");
        this.geofencePolicyStorage = geofencePolicyStorage;
        this.periodicSchedule = periodicGeofenceSchedule;
        this.logger = logger;
        this.fenceHandler = fenceHandler;
        this.fences = fences;
        // handleBetterLocation is empty because the best fix is only read at the end of the
        // period; getName returns the schedule id so filter logs show which schedule they belong
        // to.
        this.locationFilter = new GeofenceLocationFilter(lbsProvider, logger, geofencePolicyStorage.getAgentStorage()) {

            @Override
            protected void handleBetterLocation() {
                // do nothing
            }

            @Override
            protected String getName() {
                return periodicSchedule.getId();
            }
        };
    }
    
    protected GeofencePolicyStorage getGeofencePolicyStorage() {
        return this.geofencePolicyStorage;
    }

    @Override
    public void onSchedule() {
        if (periodicSchedule.isOnLocationUpdateSchedule()) {
            // Starting the filter starts the provider with the filter as client and lets it accept
            // fixes.
            locationFilter.start();
        } else {
            // The filter is stopped before its best fix is read, so no update can replace it while
            // the fences are checked.
            locationFilter.stop();
            // The best location stays null until the filter has accepted at least one fix, and in
            // that case the fences are not checked.
            if (locationFilter.getBestLocation() == null) {
                logger.debug("[%s][onSchedule] best location was null. skipping this scheduled event for schedule: %s",
                        getClass().getName(), periodicSchedule.getId());
            } else {
                // The last position is saved before the fences are handled, using the same best
                // fix they are checked against.
                getGeofencePolicyStorage().getAgentStorage().setLastPosition(Geolocation.fromNative(locationFilter.getBestLocation()),
                        getGeofencePolicyStorage());
                for (Fence fence : fences) {
                    fenceHandler.handleLocationChangeForFence(locationFilter.getBestLocation(), fence);
                }
            }
        }
    }

    @Override
    public void onRemove() {
        logger.debug("[%s][onRemove] removing schedule: %s", this.getClass().getName(), periodicSchedule.getId());
        // Stopping the filter also stops the location provider, so no further updates reach this
        // listener.
        locationFilter.stop();
        logger.debug("[%s][onRemove] unregistered schedule from LocationManager: %s", this.getClass().getName(),
                periodicSchedule.getId());
    }
}
