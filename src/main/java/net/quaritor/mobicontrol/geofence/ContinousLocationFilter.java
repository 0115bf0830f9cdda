package net.quaritor.mobicontrol.geofence;

import android.location.Location;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

class ContinousLocationFilter extends GeofenceLocationFilter {
    
    private static final String CONTINUOUS_FILTER_NAME = "Continuous_filter";

    private final GeofenceProcessor geofenceProcessor;
    private final GeofenceAgentStorage geofenceAgentStorage;
    private final FenceHandler fenceHandler;

    private final List<Fence> continuousFences;

    public ContinousLocationFilter(final GeofenceProcessor geofenceProcessor, final GeoLbsProvider geoLbsProvider, final Logger logger, final GeofenceAgentStorage geofenceAgentStorage,
            final FenceHandler fenceHandler, final List<Fence> continuousFences) {
        super(geoLbsProvider, logger, geofenceAgentStorage);

        this.geofenceProcessor = geofenceProcessor;
        this.geofenceAgentStorage = geofenceAgentStorage;
        this.fenceHandler = fenceHandler;

        this.continuousFences = continuousFences;
    }

    @Override
    protected void handleBetterLocation() {
        final Location bestLocation = getBestLocation();
        geofenceAgentStorage.setLastPosition(Geolocation.fromNative(bestLocation), geofenceProcessor.getGeofencePolicyStorage());

        for (final Fence fence : continuousFences) {
            fenceHandler.handleLocationChangeForFence(bestLocation, fence);
        }
    }

    @Override
    protected String getName() {
        return CONTINUOUS_FILTER_NAME;
    }
    
}
