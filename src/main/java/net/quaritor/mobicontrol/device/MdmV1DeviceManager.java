/*
 * Device manager built on EnterpriseDeviceManager. The event journal and context go to
 * BaseDeviceManager, and this class overrides only reboot: it logs, then passes the caller's
 * reason straight to EnterpriseDeviceManager.reboot. Every other operation comes from the base
 * class.
 */
package net.quaritor.mobicontrol.device;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * EnterpriseDeviceManager-based implementation of the generic device manager.
 *
 */
public class MdmV1DeviceManager extends BaseDeviceManager {

	private final EnterpriseDeviceManager enterpriseDeviceManager;
	private final Logger logger;

	@Inject
	public MdmV1DeviceManager(@NotNull final EventJournal eventJournal, @NotNull final Context context, @NotNull final EnterpriseDeviceManager edm,
			@NotNull final Logger logger) {
		super(eventJournal, context);

		this.enterpriseDeviceManager = edm;
		this.logger = logger;
	}

	@Override
	public void reboot(final String reason) {
		logger.debug("[MdmV1DeviceManager][reboot] rebooting device");
		enterpriseDeviceManager.reboot(reason);
	}
}
