/*
 * Implements PersistGps, which keeps the GPS location provider on while the feature is enabled.
 * The constructor checks once whether the device lists a GPS provider. Only if it does, the
 * constructor sets up an observer on the allowed-location-providers setting. setFeatureState
 * rejects enabling on devices without GPS, turns GPS on if it is off, records the state, and adds
 * or removes the observer. The inner observer turns GPS back on whenever a change leaves it off
 * while the feature is enabled. Unlike the other features here, this one passes false to the base
 * constructor and overrides setFeatureState itself.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.featurecontrol.SettingsPreferenceBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsPreferenceObserver;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Provides device feature PersistGps.
 */
@Permission(id = Manifest.permission.WRITE_SECURE_SETTINGS, target = Settings.Secure.class)
@SuppressWarnings("AccessStaticViaInstance")
public class Enterprise22EnableGpsPersistFeature extends SettingsPreferenceBaseFeature {

    private static final String TAG = Enterprise22EnableGpsPersistFeature.class.getSimpleName();
	public static final String KEY = "PersistGps";

	/**
	 * Computed once at construction; the provider list is not checked again later.
	 */
	private final boolean isGpsLocationSupported;

	/**
	 * Ctor.
	 * 
	 * @param context
	 *            {@link Context}
	 * @param storage
	 *            settings
	 * @param toaster
	 *            toast notification
	 */
	@Inject
	public Enterprise22EnableGpsPersistFeature(Context context, SettingsStorage storage, FeatureToaster toaster, Logger logger) {
		super(context, storage, KEY, toaster, logger, false);

		isGpsLocationSupported = isGpsProviderPresent(logger, getLocationManager(context));
		// Without a GPS provider no observer is set up, and setFeatureState never calls
		// addObserver or removeObserver.
		if (isGpsLocationSupported) {

			initObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
					new GpsLocationObserverSettings(toaster));
		}

	}

	private LocationManager getLocationManager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private boolean isGpsProviderPresent(Logger logger, LocationManager locationManager) {
		boolean isPresent = Boolean.FALSE;

		try {
			// Scans every provider name and stops at the first one equal to the GPS provider name.
			for (String locationProvider : locationManager.getAllProviders()) {
				if (LocationManager.GPS_PROVIDER.equals(locationProvider)) {

					isPresent = Boolean.TRUE;
					break;
				}
			}
		} catch (ClassCastException ce) {

			logger.error("Critical error: unable to get LocationManager from context");
			isPresent = Boolean.FALSE;

		}
		return isPresent;
	}

	@Override
	protected void setFeatureState(boolean expectedState) throws DeviceFeatureException {

		// Example: a request to enable on a device with no GPS provider is logged and throws
		// DeviceFeatureException. A request to disable on that device is accepted but does
		// nothing.
		if (expectedState && !isGpsLocationSupported) {

			getLogger().error("[%s] GPS Location feature not supported on device.", TAG);

			throw new DeviceFeatureException("GPS Location feature not supported on device");
		}

		if (isGpsLocationSupported) {

            // Writes only when GPS is currently off, so enabling while GPS is already on leaves
            // the settings untouched.
            if (expectedState && !isPreferenceEnabled(getContext())) {

				getLogger().debug("[%s] Enabling GPS location due to server policy ..", TAG);
				setPreferenceEnabled(getContext(), true);

			}

			// Recorded before the branch below, which tests isFeatureEnabled to choose between
			// adding and removing the observer.
			featureState = expectedState;

			// Enabling attaches the observer so later changes get corrected. Disabling only
			// detaches it and leaves GPS in whatever state it is.
			if (isFeatureEnabled()) {

				addObserver();

			} else {

				removeObserver();
			}
		}

	}

	@Override
	protected void setPreferenceEnabled(Context context, boolean isEnabled) {

        ContentResolver resolver = context.getContentResolver();
		// The per-provider helper toggles only GPS, so other entries in the allowed-providers list
		// stay as they are.
		Settings.Secure.setLocationProviderEnabled(resolver, LocationManager.GPS_PROVIDER, isEnabled);
		getLogger().info("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(isEnabled));

	}

	@Override
	protected boolean isPreferenceEnabled(Context context) {

        // Reports only the GPS provider's state, not whether location as a whole is on.
        return Settings.Secure
                .isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);

	}

	@Override
	public String getToastMessage() {

		return getContext().getString(R.string.str_toast_persists_gps_location);

	}

	/**
	 * Registered only on devices with GPS. It is tied to the outer feature so it can read its
	 * state and call its preference hooks.
	 */
	private class GpsLocationObserverSettings extends SettingsPreferenceObserver {

		protected GpsLocationObserverSettings(FeatureToaster toaster) {
			super(Enterprise22EnableGpsPersistFeature.this, Enterprise22EnableGpsPersistFeature.this.getLogger(), toaster);
		}

		@Override
		public void onChange(boolean selfChange) {

			// Notifications flagged as self changes are skipped. Any other change that leaves GPS
			// off while the feature is enabled is undone by turning GPS back on.
			if (!selfChange) {

                if (isFeatureEnabled() && !isPreferenceEnabled(getContext())) {
					getLogger().debug("[%s] GPS policy conflict detected, enabling GPS location ..", TAG);

					setPreferenceEnabled(getContext(), true);

				}

			}

		}
	}

}
