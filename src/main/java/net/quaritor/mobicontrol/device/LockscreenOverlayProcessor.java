/*
 * Pushes the stored lock screen overlay settings onto the device through LockscreenOverlay. apply
 * and wipe only queue a task on the ExecutionPipeline, so the device changes happen later, when
 * the pipeline runs them; rollback is the same as wipe. The apply task reads every value from
 * LockscreenOverlayStorage. It then sets the emergency icon, the wallpaper and the enterprise
 * overlay in that order, and each helper resets its part when the deciding value is empty.
 */
package net.quaritor.mobicontrol.device;

import android.app.enterprise.lso.LockscreenOverlay;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

public class LockscreenOverlayProcessor implements FeatureProcessor {
	private final LockscreenOverlayStorage storage;
	private final LockscreenOverlay lockscreenOverlay;
	private final ExecutionPipeline pipeline;
	private final Logger logger;

	@Inject
	public LockscreenOverlayProcessor(final LockscreenOverlayStorage storage,
									  final LockscreenOverlay lockscreenOverlay,
									  final ExecutionPipeline pipeline,
									  final Logger logger) {
		this.storage = storage;
		this.lockscreenOverlay = lockscreenOverlay;
		this.pipeline = pipeline;
		this.logger = logger;
	}

	@Override
	public void apply() throws FeatureProcessorException {
		pipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
			@Override
			protected void executeInternal() throws FeatureProcessorException {
				doApply();
			}
		});
	}

	@Override
	public void wipe() throws FeatureProcessorException {
		pipeline.submit(new SimpleTask<Object, FeatureProcessorException>() {
			@Override
			protected void executeInternal() throws FeatureProcessorException {
				doWipe();
			}
		});
	}

	@Override
	public void rollback() throws FeatureProcessorException {
		//No difference for rollback and full wipe.
		wipe();
	}

	private void doApply() {
		// When configuration is not allowed, nothing on the device changes; only an error is
		// logged, and the task ends without throwing.
		if (!lockscreenOverlay.canConfigure()) {
			logger.error("[LockscreenOverlayProcessor] Administrator is not allowed to customize lock screen");
		} else {
			setEmergencyIcon(storage.readEmergencyTitle(), storage.readEmergencyIconPath(),
					storage.readEmergencyIconTop(), storage.readEmergencyIconBottom(), storage.readEmergencyPhone(),
					storage.readEmergencyIconGravity());

			setWallpaper(storage.readWallpaperPath());

			configureOverlay(storage.readEnterpriseName(), storage.readEnterpriseLogo(), storage.readEnterpriseAddress(),
					storage.readEnterprisePhone());
		}
	}

	private void doWipe() {
		// A wipe clears every overlay part at once with resetAll and reads nothing from storage.
		lockscreenOverlay.resetAll();
	}

	private void configureOverlay(final String enterpriseName, final String enterpriseLogo, final String enterpriseAddress,
								  final String enterprisePhone) {
		// The overlay is reset only when both the name and the logo are empty. For example, an
		// empty name with a logo path still calls configure, and the empty name is passed through.
		if (TextUtils.isEmpty(enterpriseName) && TextUtils.isEmpty(enterpriseLogo)) {
			lockscreenOverlay.resetOverlay();
		} else {
			lockscreenOverlay.configure(enterpriseName, enterpriseLogo, enterpriseAddress, enterprisePhone);
		}
	}

	private void setWallpaper(final String wallpaper) {
		// Storage returns "" for a missing key, so an unset wallpaper path resets the wallpaper
		// instead of setting an empty one.
		if (TextUtils.isEmpty(wallpaper)) {
			lockscreenOverlay.resetWallpaper();
		} else {
			lockscreenOverlay.setWallpaper(storage.readWallpaperPath());
		}
	}

	private void setEmergencyIcon(final String text, final String icon, final int topPosition, final int bottomPosition,
								  final String phoneNumber, final int gravity) {
		// The phone number decides the whole entry: without one, the emergency phone is removed
		// and the title, icon, positions and gravity are ignored.
		if (TextUtils.isEmpty(phoneNumber)) {
			lockscreenOverlay.removeEmergencyPhone();
		} else {
			final LockscreenOverlay.LSOEmergencyPhoneInfo phoneInfo = new LockscreenOverlay.LSOEmergencyPhoneInfo(phoneNumber);
			phoneInfo.text = text;
			phoneInfo.icon = icon;
			phoneInfo.topPosition = topPosition;
			phoneInfo.bottomPosition = bottomPosition;
			phoneInfo.phoneNumber = phoneNumber;
			phoneInfo.gravity = gravity;

			// The returned status code is only logged and does not change the flow.
			final int result = lockscreenOverlay.setEmergencyPhoneInfo(phoneInfo);
			logger.debug("[LockscreenOverlayProcessor] set emergency phone info with result: %s", result);
		}
	}
}
