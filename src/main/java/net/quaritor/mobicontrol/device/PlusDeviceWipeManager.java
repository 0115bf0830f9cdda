/*
 * Wipe manager whose external-storage step formats removable mounts with PlusExtMountFormatter;
 * the constructor arguments and all other wipe behaviour belong to BaseGenericDeviceWipeManager. A
 * mount that is not removable is skipped. A formatting failure is logged rather than thrown, so
 * the error never reaches the caller.
 */
package net.quaritor.mobicontrol.device;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.sdcard.mount.PlusExtMountFormatter;

import org.jetbrains.annotations.NotNull;

/**
 * Plus-version of device wipe manager.
 *
 */
public class PlusDeviceWipeManager extends BaseGenericDeviceWipeManager {
	
	private final PlusExtMountFormatter extMountFormatter;
	
	@Inject
	public PlusDeviceWipeManager(@NotNull Context context,
			@NotNull AdminContext adminContext,
			@NotNull DevicePolicyManager devicePolicyManager,
			@NotNull ExecutionPipeline executionPipeline,
			@NotNull SdCardManager sdCardManager,
			@Platform int androidPlatform, 
			@NotNull EventJournal eventJournal,
			@NotNull Logger logger,
			@NotNull PlusExtMountFormatter extMountFormatter) {
		super(context, adminContext, devicePolicyManager, executionPipeline, sdCardManager, androidPlatform, eventJournal, logger);
		
		this.extMountFormatter = extMountFormatter;
	}

	@Override
	protected void wipeExternalStorage(@NotNull SdCardMount sdCardMount) {
		// Only removable mounts are formatted; a non-removable mount passed here is skipped
		// without any log entry.
		if (sdCardMount.isRemovable()) {
			try {
				// The formatter takes the mount point as a string, so toString is applied to
				// whatever getMountPoint returns.
				extMountFormatter.formatExternalStorage(sdCardMount.getMountPoint().toString(), false, false);
			} catch (SdCardException sdErr) {
				// Catching SdCardException here keeps a failed format from propagating; the mount
				// and the error are written to the log instead.
				getLogger().error("[%s][wipeExternalStorage] Failed formatting mount '%s', err=%s", "PlusDeviceWipeManager", sdCardMount, sdErr);
			}	
		}
	}
}
