/*
 * Concrete provider that, on start, subscribes separate listeners to GPS (or mock GPS) and to the
 * network provider, according to the user's selections in LbsStorage. The base class posts
 * startInternal and stopInternal to the handler given with the LocationHandler qualifier, so the
 * subscription work runs on that handler's thread. startInternal first removes existing
 * subscriptions, so repeated starts do not stack listeners.
 */
package net.quaritor.mobicontrol.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.location.annotation.LocationHandler;
import net.quaritor.mobicontrol.logging.Logger;

public class DefaultLbsProvider extends BaseLbsProvider {

	/**
	 * Minimum time between updates in milliseconds, as requestLocationUpdates takes it: 250 ms for
	 * GPS, 1000 ms for network. Both registrations pass a distance threshold of 0.
	 */
	private static final long MIN_PERIOD_FOR_CONTINUOUS_GPS_UPDATES = 250;
	private static final long MIN_PERIOD_FOR_CONTINUOUS_NETWORK_UPDATES = 1000;
	
	private final LocationManager locationManager;
	private final LocationBasedListener gpsLocationListener;
	private final LocationBasedListener networkLocationListener;

	private final LbsStorage lbsStorage;
	
	@Inject
	public DefaultLbsProvider(final Context context, final Logger logger, @LocationHandler final Handler handler, final LbsStorage lbsStorage) {
		super(context, handler, logger, lbsStorage);

		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The listeners are built while getClient is still null; registerForLocationUpdates later
		// hands them the real client.
		this.gpsLocationListener = new LocationBasedListener(false, getClient(), logger);
		this.networkLocationListener = new LocationBasedListener(false, getClient(), logger);

		this.lbsStorage = lbsStorage;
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
    
    
    @Override
    protected void startInternal() {
		final LocationManager locationManager = getLocationManager();

        final boolean gpsIsSelected = lbsStorage.isGpsLocationProviderSelected();
        final boolean networkIsSelected = lbsStorage.isNetworkProviderSelected();
        // Clearing both listeners first means a second start replaces the subscriptions instead of
        // adding to them.
        stopInternal();

		// Looked up even when GPS is not selected, so its errors and warnings are logged in every
		// case.
		LocationProvider lp = getRealOrMockGpsProvider();

		if (gpsIsSelected) {
			this.logger.debug("[DefaultLbsProvider][startInternal]  GPS is selected by user");
			if (lp != null) {
                registerForLocationUpdates(lp, MIN_PERIOD_FOR_CONTINUOUS_GPS_UPDATES, 0, gpsLocationListener);
			} else {
				this.logger.error("[DefaultLbsProvider][startInternal] could not create GPS or MockGps provider");
			} 
		} else {
			this.logger.debug("[DefaultLbsProvider][startInternal]  GPS is not selected by user");
		}
        if (networkIsSelected) {
			this.logger.debug("[DefaultLbsProvider][startInternal]  Network is selected by user");
			// Network updates need only the general location feature, not the GPS feature.
			boolean isLocationUpdateSupportedOnDevice = (context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_LOCATION));
			if (isLocationUpdateSupportedOnDevice) {
				// lp is reused here, so the GPS provider found above is no longer held after this
				// line.
				lp = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
				if (lp != null) {
					registerForLocationUpdates(lp, MIN_PERIOD_FOR_CONTINUOUS_NETWORK_UPDATES, 0, networkLocationListener);
				} else {
					this.logger.error("[DefaultLbsProvider][startInternal] could not create Network provider");
				}
			} else {
				this.logger.error("[DefaultLbsProvider][startInternal] Network is not supported");
			}
		} else {
			this.logger.debug("[DefaultLbsProvider][startInternal]  Network is not selected by user");
		}

	}

}
