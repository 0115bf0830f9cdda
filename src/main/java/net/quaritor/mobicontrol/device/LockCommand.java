/*
 * Implements the "lock" script command by asking the injected DeviceManager to lock the screen;
 * any arguments are ignored and the result is ok once that call returns.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Sends a command to the device to lock the screen.
 *
 */
public class LockCommand implements ScriptCommand {
	public static final String NAME = "lock";

	private final DeviceManager deviceManager;

	@Inject
	public LockCommand(final DeviceManager deviceManager) {
		this.deviceManager = deviceManager;
	}

	@Override
	public CommandResult execute(final String[] args) {
		deviceManager.lockScreen();

		return CommandResult.ok();
	}
}
