/*
 * Implements DisableMockLocations on the secure allow-mock-location setting. Besides the usual
 * read and write hooks, it notices changes in two ways: through the base class content observer on
 * that setting's URI, and through a Timer that re-checks every 4000 ms. On each tick, if the
 * feature is enabled and the setting is on, the task writes 0 and shows the restriction toast.
 * addObserver starts the timer after the base observer is added. removeObserver cancels the timer
 * before removing the base observer. The toaster is kept as a field so the timer task can reach
 * it.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.featurecontrol.FeatureToaster;
import net.quaritor.mobicontrol.featurecontrol.SettingsPreferenceBaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

@Permission(id = Manifest.permission.WRITE_SECURE_SETTINGS, target = Settings.Secure.class)
@SuppressWarnings("AccessStaticViaInstance")
public class Enterprise22DisableMockLocationsFeature extends SettingsPreferenceBaseFeature {

    private static final String TAG = Enterprise22DisableMockLocationsFeature.class.getSimpleName();

    /**
     * Period in milliseconds between timer checks. The first check runs at once because the
     * initial delay passed to schedule is 0.
     */
    private static final int SECONDARY_POLL_TIMEOUT = 4000;

	/**
	 * Created by addObserver and reset to null by removeObserver.
	 */
	private Timer secondaryPollTimer;
	/**
	 * Kept so the anonymous timer task can show the restriction message.
	 */
	private final FeatureToaster toaster;

    /**
     * Ctor.
     *
     * @param context            {@link Context}
     * @param storage            settings storage
     * @param toaster            toast notification
     * @param logger             logger
     */
    @Inject
	public Enterprise22DisableMockLocationsFeature(Context context, SettingsStorage storage, FeatureToaster toaster, Logger logger) {

		super(context, storage, "DisableMockLocations", toaster, logger, true);

		this.toaster = toaster;

        // Gives the base class the allow-mock-location setting's URI for its content observer.
        setObserverUri(Settings.Secure.getUriFor(Settings.Secure.ALLOW_MOCK_LOCATION));

	}

	@Override
	protected void setPreferenceEnabled(Context context, boolean isEnabled) {

        // True stores 1 and false stores 0.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, isEnabled ? 1 : 0);

		getLogger().info("[%s][setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(isEnabled));
	}

	@Override
	protected boolean isPreferenceEnabled(Context context) {

		boolean isPreferenceEnabled = true;

		try {

            int settingValue = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);

			// Any positive value counts as mock locations being allowed.
			isPreferenceEnabled = (settingValue > 0);

		} catch (Settings.SettingNotFoundException e) {

			// An absent setting reads as not allowed, and the error is logged.
			isPreferenceEnabled = false;
			getLogger().error("[%s][isPreferenceEnabled] - err, e=%s", TAG, e.getMessage());

		}
		return isPreferenceEnabled;
	}

	@Override
	public String getToastMessage() {

		return getContext().getString(R.string.str_toast_disable_mock_locations);

	}

	@Override
	protected void addObserver() {

		getLogger().debug("[%s][addObserver] - begin", TAG);

		super.addObserver();

		// Periodically re-check the setting in addition to the content observer
		secondaryPollTimer = new Timer();
		// java.util.Timer runs the task on its own background thread, so the checks and writes
		// happen off the caller's thread.
		secondaryPollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Example: with the feature enabled and the setting at 1, the task writes 0 and
				// shows the toast. With the setting already 0, nothing happens, so the toast
				// appears only when a re-enable is caught.
				if(isFeatureEnabled() && isPreferenceEnabled(getContext())) {
					getLogger().debug("[%s][$TimerTask.run] Disabling feature", TAG);
					setPreferenceEnabled(getContext(), false);
					toaster.showRestrictionMessage(getToastMessage());
				}
			}
		}, 0, SECONDARY_POLL_TIMEOUT);

		getLogger().debug("[%s][addObserver]Observer was added", TAG);

	}

	@Override
	protected void removeObserver() {

		getLogger().debug("[%s][removeObserver] - begin", TAG);

		// The null check lets removeObserver run before any addObserver or twice in a row. cancel
		// also ends the timer's thread.
		if(secondaryPollTimer != null) {
			secondaryPollTimer.cancel();
			secondaryPollTimer = null;
		}

		super.removeObserver();

	}

}
