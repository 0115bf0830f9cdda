/*
 * Script command that activates a web filter license using an activation code passed as its first
 * argument. execute checks the argument count and hands the code to the injected license
 * activator. A LicenseActivationException from the activator becomes a failed result; otherwise
 * the result is ok.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;

public class WebFilterLicenseCommand implements ScriptCommand {

    public static final String NAME = "__webfilterlicense";
    private final SecureWebLicenseActivationManager licenseActivator;
    private final Logger logger;

    @Inject
    public WebFilterLicenseCommand(SecureWebLicenseActivationManager licenseActivator, Logger logger) {
        this.licenseActivator = licenseActivator;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        logger.debug("[WebFilterLicenseCommand][execute] - begin");
        CommandResult result;
        // Only the first argument is used and any extra ones are ignored. An empty array fails
        // without calling the activator.
        if (arguments.length < 1) {
            logger.error("[WebFilterLicenseCommand][execute] Expecting parameter");
            result = CommandResult.failed();
        } else {
            String activationCode = arguments[0];
            result = activatedGivenLicense(activationCode);
        }
        return result;
    }

    private CommandResult activatedGivenLicense(String activationCode) {
        try {
            logger.debug("[WebFilterLicenseCommand][execute] Start activating the license ");
            licenseActivator.activateLicense(activationCode);
            logger.debug("[WebFilterLicenseCommand][execute] End deactivating the license ");
        } catch (LicenseActivationException e) {
            return CommandResult.failed();
        }
        logger.debug("[WebFilterLicenseCommand][execute] - end");
        return CommandResult.ok();
    }
}
