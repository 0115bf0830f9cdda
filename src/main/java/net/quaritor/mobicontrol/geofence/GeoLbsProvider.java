package net.quaritor.mobicontrol.geofence;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;

import net.quaritor.mobicontrol.location.BaseLbsProvider;
import net.quaritor.mobicontrol.location.LbsStorage;
import net.quaritor.mobicontrol.location.LocationBasedListener;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * This Location Provider gives the Location through GPS and Network where ever available
 * it is used for geo fence location
 */
public class GeoLbsProvider extends BaseLbsProvider {

    private static final float MIN_DISTANCE_FOR_GPS_UPDATES = 0.0f;
    private static final float MIN_DISTANCE_FOR_NETWORK_UPDATES = 50.0f;

    private final LocationManager locationManager;

    private final LocationBasedListener gpsLocationListener;
    private final LocationBasedListener networkLocationListener;

    private final LbsStorage lbsStorage;

    private final GeofenceAgentStorage geofenceAgentStorage;

    protected GeoLbsProvider(final Context context, final Handler notificationHandler, final Logger logger, final LbsStorage lbsStorage,
            final GeofenceAgentStorage geofenceAgentStorage) {
        super(context, notificationHandler, logger, lbsStorage);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.gpsLocationListener = new LocationBasedListener(false, getClient(), logger);
        this.networkLocationListener = new LocationBasedListener(false, getClient(), logger);
        this.lbsStorage = lbsStorage;
        this.geofenceAgentStorage = geofenceAgentStorage;
    }

    @Override
    protected void startInternal() {
        stopInternal();

        LocationProvider lp = getRealOrMockGpsProvider();
        final boolean gpsIsSelected = lbsStorage.isGpsLocationProviderSelected();
        final boolean networkIsSelected = lbsStorage.isNetworkProviderSelected();

        stopInternal();// stops both GPS and Network updates

        if (gpsIsSelected) {
            logger.debug("[GeoLbsProvider][startInternal]  GPS is selected by user");
            if (lp != null) {
                long minTimeForGpsUpdates = geofenceAgentStorage.getMinTimeForGpsUpdates();
                registerForLocationUpdates(lp, minTimeForGpsUpdates, MIN_DISTANCE_FOR_GPS_UPDATES, gpsLocationListener);
                logger.debug("[GeoLbsProvider][startInternal]Registered for GPS updates: %s MinTimeForGpsUpdates: %d", lp.getName(), minTimeForGpsUpdates);
            } else {
                logger.error("[GeoLbsProvider][startInternal] could not create GPS or MockGps provider");
            }
        } else {
            logger.debug("[GeoLbsProvider][startInternal]  GPS is not selected by user");
        }

        if (networkIsSelected) {
            logger.debug("[DefaultLbsProvider][startInternal]  Network is selected by user");

            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
                lp = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
                if (lp != null) {
                    long minTimeForNetworkUpdates = geofenceAgentStorage.getMinTimeForNetworkUpdates();
                    registerForLocationUpdates(lp, minTimeForNetworkUpdates, MIN_DISTANCE_FOR_NETWORK_UPDATES, networkLocationListener);
                    logger.debug("[GeoLbsProvider][startInternal]Registered for Network updates: %s MinTimeForGpsUpdates: %d", lp.getName(), minTimeForNetworkUpdates );
                } else {
                    logger.error("[GeoLbsProvider][startInternal] could not create Network provider");
                }
            } else {
                logger.error("[DefaultLbsProvider][startInternal] Network is not supported");
            }
        } else {
            logger.debug("[DefaultLbsProvider][startInternal]  Network is not selected by user");
        }
    }

    @Override
    protected void stopInternal() {
        if (gpsLocationListener != null) {
            locationManager.removeUpdates(gpsLocationListener);
        }

        if (networkLocationListener != null) {
            locationManager.removeUpdates(networkLocationListener);
        }
    }

}
