/*
 * Handles the "resetpassword" script command. It takes the first argument as the new password,
 * trims whitespace and strips quotes, queues a reset through PasswordPolicyProcessor, and then
 * locks the screen.
 */
package net.quaritor.mobicontrol.auth.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.device.DeviceManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.StringUtils;

public class ResetPasswordCommand implements ScriptCommand {

    public static final String NAME = "resetpassword";
    private final DeviceManager deviceManager;
    private final PasswordPolicyProcessor passwordPolicyProcessor;
    private final Logger logger;

    @Inject
    ResetPasswordCommand(DeviceManager deviceManager, PasswordPolicyProcessor passwordPolicyProcessor, Logger logger) {
    	
        this.deviceManager = deviceManager;
        this.passwordPolicyProcessor = passwordPolicyProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
    	
        // With no argument the password is empty, and it still goes to the reset. Extra arguments
        // are ignored.
        String newPassword = arguments.length > 0 ? arguments[0].trim() : "";

        newPassword = StringUtils.removeQuotes(newPassword);

        CommandResult result = resetAuthPassword(newPassword);
        
        // The screen is locked whatever the reset result, including after a failure.
        deviceManager.lockScreen();

        return result;
    }

    private CommandResult resetAuthPassword(final String sPassword) {
        // Starts as failed, so both the null branch and any caught exception return failure.
        CommandResult result = CommandResult.failed();

        try {

            // The value is null here only if removeQuotes returned null.
            if (sPassword == null) {
                logger.error("resetAuthPassword() failed, new password could not be retrieved.");
            } else {
                passwordPolicyProcessor.resetPassword(sPassword);
                // Ok means the reset was queued. Its actual outcome is announced later on the
                // message bus.
                result = CommandResult.ok();
                logger.info("Reset Password executed");
            }

        } catch (Exception ex) {
            logger.error("resetAuthPassword() failed", ex);
        }

        return result;
    }

}
