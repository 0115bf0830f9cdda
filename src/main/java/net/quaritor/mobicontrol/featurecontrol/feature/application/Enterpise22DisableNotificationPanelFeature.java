/*
 * Drives a boolean feature that collapses or uncollapses the notification bar through the
 * notification lock service. The state lives only in this object. isFeatureEnabled returns
 * whatever setFeatureState last recorded instead of querying the device, so it reads false after
 * construction until a state is applied.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Device feature used to disable or enable the notification panel.
 */
public class Enterpise22DisableNotificationPanelFeature extends BooleanBaseFeature {
	private final NotificationLockService notificationLockService;
	/**
	 * Defaults to false and is not written to settings storage here, so a fresh instance reports
	 * disabled.
	 */
	private boolean featureState;

	/**
	 * Class constructor.
	 * 
	 * @param notificationLockService
	 *            notification bar service
	 * @param storage
	 *            settings storage
	 */
	@Inject
	public Enterpise22DisableNotificationPanelFeature(NotificationLockService notificationLockService, SettingsStorage storage, Logger logger) {
		super(storage, createKey("DisableNotificationPanel"), logger);
		this.notificationLockService = notificationLockService;
	}

	@Override
	public boolean isFeatureEnabled() {
		return featureState;
	}

	@Override
	protected void setFeatureState(boolean expectedState) throws DeviceFeatureException {

		// Recorded before the service call, so isFeatureEnabled reflects the request even if the
		// collapse or uncollapse call throws.
		featureState = expectedState;

		// True collapses the bar; false uncollapses it.
		if (featureState) {
			notificationLockService.collapseNotificationBar();
		} else {
			notificationLockService.uncollapseNotificationBar();
		}

	}

}
