package net.quaritor.mobicontrol.geofence;

import android.location.Location;

import net.quaritor.mobicontrol.location.LbsProvider;
import net.quaritor.mobicontrol.location.LbsProviderClient;
import net.quaritor.mobicontrol.location.LocationEvent;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Abstract base class for filtering location updates, keeping the best location received
 * while the filter is started, for the purpose of testing fence trigger.
 */
public abstract class GeofenceLocationFilter implements LbsProviderClient {

    /**
     * Updates that arrive while the filter is stopped are logged but never kept.
     */
    private boolean isStarted;
    /**
     * Neither start nor stop clears this, so the best fix from an earlier period stays the
     * baseline for the next one.
     */
    private Location bestLocation;
    private final Logger logger;
    private final LbsProvider lbsProvider;
    private final GeofenceAgentStorage geofenceAgentStorage;

    protected GeofenceLocationFilter(final LbsProvider lbsProvider, final Logger logger, final GeofenceAgentStorage geofenceAgentStorage) {
        this.logger = logger;
        this.lbsProvider = lbsProvider;
        this.geofenceAgentStorage = geofenceAgentStorage;
    }

    @Override
    public void onLocationChanged(final LocationEvent locationEvent) {

        final Location location = locationEvent.getLocation();
        logger.debug("[GeofenceLocationFilter][onLocationChanged] filter:" + getName() + " location: " + location);

        if (isStarted && isBetterLocation(location)) {
            logger.debug("[GeofenceLocationFilter][onLocationChanged] location is better for filter:" + getName());
            bestLocation = location;
            handleBetterLocation();
        }
    }
    
    protected abstract String getName();
    
    protected abstract void handleBetterLocation();

    /**
     * The order matters: a significant time difference decides before accuracy is looked at.
     */
    protected boolean isBetterLocation(final Location location) {
        if (bestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = getTimeDelta(location);

        boolean isSignificantlyNewer = isSignificantlyNewer(timeDelta);
        boolean isSignificantlyOlder = isSignificantlyOlder(timeDelta);
        boolean isNewer = isNewer(timeDelta);

        boolean isMoreAccurate = isMoreAccurate(location);
        boolean isLessAccurate = isLessAccurate(location);
        boolean isSignificantlyLessAccurate = isSignificantlyLessAccurate(location);
        boolean isFromSameProvider = isFromSameProvider(location);

        // If the new location is significantly newer than the current location, use it
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
            // If the new location is significantly older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // If the new location is more accurate than the previous one, it's better.
        if (isMoreAccurate) {
            return true;
        }

        // A newer location that is not less accurate is better
        if (isNewer && !isLessAccurate) {
            return true;
        }

        // If the new location is newer but less accurate, use it only if it's not significantly
        // worse and comes from the same provider.
        if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }

        return false;
    }

    private long getTimeDelta(final Location location) {
        // In milliseconds; positive means the new fix is newer.
        return location.getTime() - bestLocation.getTime();
    }

    private boolean isNewer(final long timeDelta) {
        return timeDelta > 0;
    }

    private boolean isSignificantlyLessAccurate(final Location location) {
        // With the default 75, a newer fix from the same provider may be up to 75 m worse and
        // still be taken.
        return getAccuracyDelta(location) > geofenceAgentStorage.getAccuracyThreshold();
    }

    private boolean isLessAccurate(final Location location) {
        return getAccuracyDelta(location) > 0;
    }

    private int getAccuracyDelta(final Location location) {
        // The cast truncates toward zero: a fix 0.9 m worse gives 0, so it is not counted as less
        // accurate.
        return (int) (location.getAccuracy() - bestLocation.getAccuracy());
    }

    private boolean isMoreAccurate(final Location location) {
        // Example with the default 0: best 20 m, new 20 m gives delta 0, which counts as more
        // accurate.
        return getAccuracyDelta(location) <= geofenceAgentStorage.getMinimumAccuracyChange();
    }

    private boolean isFromSameProvider(final Location location) {
        return isSameProvider(location.getProvider(), bestLocation.getProvider());
    }

    private boolean isSignificantlyOlder(final long timeDelta) {
        // The delta is already in milliseconds; with the default, a fix more than 45000 ms older
        // is rejected.
        return timeDelta < -geofenceAgentStorage.getSignificantTimeDelta();
    }

    private boolean isSignificantlyNewer(final long timeDelta) {
        return timeDelta > geofenceAgentStorage.getSignificantTimeDelta();
    }

    private static boolean isSameProvider(final String provider1, final String provider2) {
        // Two null providers count as the same.
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }

    public void start() {
        lbsProvider.start(this);
        isStarted = true;
        logger.debug("[GeofenceLocationFilter] MinimumAccuracyChange: %d AccuracyThreshold: %d SignificantTimeDelta: %d",
                geofenceAgentStorage.getMinimumAccuracyChange(),
                geofenceAgentStorage.getAccuracyThreshold(),
                geofenceAgentStorage.getSignificantTimeDelta());
    }

    public void stop() {
        // The flag is cleared before the provider stops, so a late update is not taken as the best
        // fix.
        isStarted = false;
        lbsProvider.stop();
    }

    public Location getBestLocation() {
        return bestLocation;
    }
}
