/*
 * Script command "unlock_device" that logs and delegates to DeviceLockManager.unlockDevice. It
 * does not read its arguments and returns ok whenever the call does not throw.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class UnlockDeviceCommand implements ScriptCommand {
    public static final String NAME = "unlock_device";

    private final DeviceLockManager deviceLockManager;
    private final Logger logger;

    @Inject
    public UnlockDeviceCommand(DeviceLockManager deviceLockManager, Logger logger) {
        this.deviceLockManager = deviceLockManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        logger.debug("[UnlockDeviceCommand][execute] Unlocking device");
        deviceLockManager.unlockDevice();
        return CommandResult.ok();
    }
}
