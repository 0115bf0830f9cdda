/*
 * Base for location providers. It holds the context, logger, storage and system LocationManager,
 * and records the client given to start. It runs the subclass hooks startInternal and stopInternal
 * on the injected Handler's thread. getRealOrMockGpsProvider chooses the mock or the real GPS
 * provider from the storage setting and returns null when none is usable.
 * registerForLocationUpdates hands the current client to a listener and subscribes that listener
 * with the LocationManager. getClient returns null until start has run.
 */
package net.quaritor.mobicontrol.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

public abstract class BaseLbsProvider implements LbsProvider {
    protected static final String GPS_MOCK_PROVIDER = "GpsMockProvider";
    protected final Context context;
    protected final Logger logger;
    protected final LbsStorage lbsStorage;
    /**
     * Set only by start and read when a listener is registered.
     */
    private LbsProviderClient client;
    private final LocationManager locationManager;
    private final Handler handler;

    protected BaseLbsProvider(final Context context, final Handler handler, final Logger logger, final LbsStorage lbsStorage) {
        Assert.notNull(context, "'context' parameter could not be null");
        Assert.notNull(logger, "'logger' parameter could not be null");

        this.context = context;
        this.logger = logger;
        this.lbsStorage = lbsStorage;
        // Fetched once here; getMockGpsProvider fetches its own LocationManager instead of using
        // this field.
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        this.handler = handler;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    @Override
    public boolean isGpsEnabled() {
        // Checks only the real GPS provider, whatever the mock setting; the result is false when
        // the device has no GPS provider.
        LocationProvider lp=getRealGpsProvider();
        return (lp != null && locationManager.isProviderEnabled(lp.getName()));
    }

    public LbsProviderClient getClient() {
        return client;
    }

    @Override
    public void start(final LbsProviderClient client) {
        Assert.notNull(client, "client parameter can't be null.");
        this.client = client;

        // Posting makes start return at once. startInternal runs later on the handler's thread, so
        // start and stop requests are carried out there in the order they were posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startInternal();
            }
        });


    }

    @Override
    public void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                stopInternal();
            }
        });

    }

    protected abstract void startInternal();

    protected abstract void stopInternal();


    protected LocationProvider getRealOrMockGpsProvider() {

        LocationProvider lp = null;
        // When storage asks for the mock, the real GPS provider is not consulted at all.
        if (lbsStorage.useMock()) {
            lp = getMockGpsProvider();

        } else {        //regular gps

            boolean isGpsSupportedOnDevice = (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
            if (isGpsSupportedOnDevice) {
                lp = getRealGpsProvider();

            } else {
                logger.error("[DefaultLbsProvider][startInternal] gps is not supported");
            }
        }
        //if gps not found, null is returned
        if (lp == null) {
             logger.error("[%s][getRealOrMockGpsProvider] Gps provider was not found", getClass().getName());
             lp = null;
        } else {
            boolean isGpsSupportedOnDevice = (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
            if (!isGpsSupportedOnDevice) {
                logger.error("[%s][getRealOrMockGpsProvider] Gps provider is not supported on this device!",
                             getClass().getName());

                lp = null;
            } else {
                // A disabled GPS only logs a warning and the provider is still returned. This
                // check reads the real GPS provider's state even when lp is the mock.
                boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!isGpsEnabled) {
                    logger.warn("[%s][getRealOrMockGpsProvider] Gps provider is not enabled. Please enable " +
                                "gps in order to work with this feature", getClass().getName());
                }
            }
        }

        return lp;
    }


    private LocationProvider getRealGpsProvider() {

        return locationManager.getProvider(LocationManager.GPS_PROVIDER);
    }


    /**
     * Returns null when no provider named GpsMockProvider is registered.
     */
    protected LocationProvider getMockGpsProvider() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationProvider lp = locationManager.getProvider(GPS_MOCK_PROVIDER);
        if (lp == null) {
            this.logger.error("MockGps provider was not found");
            lp = null;
        }

        return lp;
    }

    protected void registerForLocationUpdates(LocationProvider lp,
                                              long minPeriodForContinuousUpdates,
                                              float minDistanceForContinuousGpsUpdates,
                                              LocationBasedListener locationBasedListener) {
        // The listener receives the client and whether this provider was enabled at registration
        // time, before updates are requested.
        locationBasedListener.setClient(getClient(), locationManager.isProviderEnabled(lp.getName()));
        locationManager.requestLocationUpdates(lp.getName(),
                minPeriodForContinuousUpdates,
                minDistanceForContinuousGpsUpdates,
                locationBasedListener);
    }


}
