/*
 * GPS location source for the speed lockdown. On start it registers one listener with the real or
 * mock GPS provider, and on stop it removes that same listener from the location manager. The
 * listener is built with the base provider's client and logger.
 */
package net.quaritor.mobicontrol.lockdown.speed;

import android.content.Context;
import android.location.LocationProvider;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.location.BaseLbsProvider;
import net.quaritor.mobicontrol.location.LbsStorage;
import net.quaritor.mobicontrol.location.LocationBasedListener;
import net.quaritor.mobicontrol.location.annotation.LocationHandler;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * GPS location provider used by the speed lockdown.
 */
public class SpeedLbsProvider extends BaseLbsProvider {
	/**
	 * Movement distance in meters, passed together with 0L when registering for updates, so that
	 * updates are driven by movement rather than elapsed time.
	 */
	private static final int DISTANCE_IN_METERS = 5;

	private final LocationBasedListener gpsLocationListener;

	/**
	 * Constructor.
	 *
	 * @param context  the context
	 * @param logger   the logger
	 * @param handler  the handler
	 * @param storage  the storage
	 */
	@Inject
	public SpeedLbsProvider(final Context context,
	                        final Logger logger,
	                        @LocationHandler final Handler handler,
	                        final LbsStorage storage) {

		super(context, handler, logger, storage);

		// The listener is created once, so stopInternal removes exactly the instance that
		// startInternal registered.
		gpsLocationListener = new LocationBasedListener(false, getClient(), logger);
	}

	@Override
	protected void stopInternal() {
		if (gpsLocationListener != null) {
			getLocationManager().removeUpdates(gpsLocationListener);
		}
	}

	@Override
	protected void startInternal() {
		final LocationProvider lp = getRealOrMockGpsProvider();

		// When no GPS provider is found, nothing is registered and no speed updates arrive until a
		// later start finds one.
		if (lp == null) {
			logger.error("[SpeedLbsProvider][startInternal] could not find Mock Gps provider");
		} else {
			registerForLocationUpdates(lp, 0L, DISTANCE_IN_METERS, gpsLocationListener);
		}
	}
}
