/*
 * Implements the "lock_device" script command. It checks the argument count, decrypts the first
 * argument as the password, takes the second as the message and gathers the rest as emergency
 * phone numbers. It then hands all three to DeviceLockManager.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.security.StringEncryption;

/**
 * Implementation for lock_device script command.
 */
public class LockDeviceCommand implements ScriptCommand {
	public static final String NAME = "lock_device";

	private final DeviceLockManager deviceLockManager;
	private final Logger logger;

	@Inject
	public LockDeviceCommand(final DeviceLockManager deviceLockManager, final Logger logger) {
		this.deviceLockManager = deviceLockManager;
		this.logger = logger;
	}

	@Override
	public CommandResult execute(final String[] arguments) {
		CommandResult result;
		// With fewer than two arguments, only an error is logged and a failed result is returned;
		// the lock manager is never called.
		if (arguments.length < 2) {
			logger.error("[LockDeviceCommand][execute] Not enough parameters for %s command. At least password and message are required", NAME);
			result = CommandResult.failed();
		} else {
			// First parameter is password
			String password = StringEncryption.decrypt(arguments[0], true);

			// Second parameter is message
			String message = arguments[1];

			// Third and further parameters are emergency phone numbers
			List<String> phones;
			if (arguments.length > 2) {
				// For five arguments, copyOfRange(arguments, 2, 5) yields the last three as phone
				// numbers. asList wraps that copy, so the list does not depend on the original
				// array.
				phones = Arrays.asList(Arrays.copyOfRange(arguments, 2, arguments.length));
			} else {
				phones = Collections.emptyList();
			}

			logger.debug("[LockDeviceCommand][execute] Locking device");
			deviceLockManager.lockDevice(password, message, phones);
			result = CommandResult.ok();
		}

		return result;
	}
}
