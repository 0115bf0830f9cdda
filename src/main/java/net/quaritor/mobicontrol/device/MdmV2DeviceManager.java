/*
 * Extends the MdmV1 device manager with three overrides that use other enterprise policy objects.
 * External storage presence comes from DeviceInventory, reboot goes through PasswordPolicy instead
 * of EnterpriseDeviceManager, and shutdown powers off through SecurityPolicy. The parent still
 * receives the EnterpriseDeviceManager and the logger, and this class keeps its own reference to
 * the same logger.
 */
package net.quaritor.mobicontrol.device;

import android.app.enterprise.DeviceInventory;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.PasswordPolicy;
import android.app.enterprise.SecurityPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * MdmV2 implementation of the device manager.
 *
 */
public class MdmV2DeviceManager extends MdmV1DeviceManager {
	private final DeviceInventory deviceInventory;
	private final SecurityPolicy securityPolicy;
	private final PasswordPolicy passwordPolicy;
	private final Logger logger;

	@Inject
	public MdmV2DeviceManager(@NotNull final EventJournal eventJournal, @NotNull final Context context, @NotNull final EnterpriseDeviceManager edm,
			@NotNull final DeviceInventory deviceInventory, @NotNull final SecurityPolicy securityPolicy, @NotNull final PasswordPolicy passwordPolicy,
			@NotNull final Logger logger) {
		super(eventJournal, context, edm, logger);

		this.deviceInventory = deviceInventory;
		this.securityPolicy = securityPolicy;
		this.passwordPolicy = passwordPolicy;
		this.logger = logger;
	}

	@Override
	public boolean isExternalStoragePresent() {
		// A total external capacity of 0 or more counts as present. Only a negative value, such as
		// -1, reports that there is no external storage.
		return deviceInventory.getTotalCapacityExternal() >= 0;
	}

	@Override
	public void reboot(final String reason) {
		logger.debug("[MdmV2DeviceManager][reboot] rebooting device");
		passwordPolicy.reboot(reason);
	}

	@Override
	public void shutdown() {
		logger.debug("[MdmV2DeviceManager][shutdown] shutdown device");
		securityPolicy.powerOffDevice();
	}
}
