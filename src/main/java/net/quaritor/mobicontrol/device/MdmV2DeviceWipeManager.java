/*
 * Wipe manager that overrides BaseDeviceWipeManager's two protected wipe steps. An internal-only
 * wipe goes to DevicePolicyManager.wipeData. A combined wipe first asks DeviceManager whether
 * external storage is present: if it is, SecurityPolicy.wipeDevice is used, and otherwise it falls
 * back to the internal-only wipe. The remaining constructor arguments go to the base class.
 */
package net.quaritor.mobicontrol.device;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.SecurityPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.jetbrains.annotations.NotNull;

/**
 * MdmV2 implementation of the device wipe manager.
 *
 */
public class MdmV2DeviceWipeManager extends BaseDeviceWipeManager {
	/**
	 * This zero flags value is handed to DevicePolicyManager.wipeData for the internal-only wipe.
	 */
	private static final int WIPE_INTERNAL_STORAGE = 0x0000;
	// Flags passed to SecurityPolicy.wipeDevice
	private static final int WIPE_INTERNAL_AND_EXTERNAL_DATA = 3;

	private final SecurityPolicy securityPolicy;

	private final DevicePolicyManager devicePolicyManager;
	private final DeviceManager deviceManager;

	@Inject
	public MdmV2DeviceWipeManager(@NotNull final Context context,
	                              @NotNull final SecurityPolicy securityPolicy,
	                              @NotNull final AdminContext adminContext,
	                              @NotNull final SdCardManager sdCardManager,
	                              @Platform final int androidPlatform,
	                              @NotNull final EventJournal eventJournal,
	                              @NotNull final Logger logger,
	                              @NotNull final DevicePolicyManager devicePolicyManager,
	                              @NotNull final DeviceManager deviceManager,
	                              @NotNull final ExecutionPipeline executionPipeline) {
		super(context, sdCardManager, androidPlatform, eventJournal, adminContext, executionPipeline, logger);
		this.devicePolicyManager = devicePolicyManager;
		this.deviceManager = deviceManager;
		this.securityPolicy = securityPolicy;
	}

	@Override
	protected void doWipeInternalStorage() {
		devicePolicyManager.wipeData(WIPE_INTERNAL_STORAGE);
	}

	@Override
	protected void doWipeInternalAndExternalStorage() {
		// A null DeviceManager and one that reports no external storage both take the
		// internal-only path; with MdmV2DeviceManager, that means a negative external capacity.
		if (deviceManager == null || !deviceManager.isExternalStoragePresent()) {
			getLogger().debug("[MdmV2DeviceWipeManager][doWipeInternalAndExternalStorage] external device not attached, wiping internal only...");
			doWipeInternalStorage();
		} else {
			getLogger().debug("[MdmV2DeviceWipeManager][doWipeInternalAndExternalStorage] wiping both internal and external storages...");
			// When external storage is present, a single wipeDevice call with this flag value
			// covers both storages, so doWipeInternalStorage is not called as well.
			securityPolicy.wipeDevice(WIPE_INTERNAL_AND_EXTERNAL_DATA);
		}
	}
}
