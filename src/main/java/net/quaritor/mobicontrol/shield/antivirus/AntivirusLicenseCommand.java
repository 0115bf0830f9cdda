/*
 * Script command that takes an activation code as its first argument and hands it to the antivirus
 * license manager. It maps a LicenseActivationException to a failed result and success to ok.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;

public class AntivirusLicenseCommand implements ScriptCommand {
    public static final String NAME = "__antiviruslicense";
    private final AntivirusLicenseActivationManager licenseActivator;
    private final Logger logger;

    @Inject
    public AntivirusLicenseCommand(final AntivirusLicenseActivationManager licenseActivator, final Logger logger) {
        this.licenseActivator = licenseActivator;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        logger.debug("[AntiVirusLicenseCommand ][execute] - begin");
        CommandResult result;
        // Only the first argument is used; extra arguments are ignored.
        if (arguments.length < 1) {
            logger.error("[AntiVirusLicenseCommand ][execute] Expecting parameter");
            result = CommandResult.failed();
        } else {
            final String activationCode = arguments[0];
            result = activatedGivenLicense(activationCode);
        }
        return result;
    }

    /**
     * Calls activateLicense directly, bypassing activateLicenseIfNeeded, so the engine is
     * contacted on every run. The failure state is already stored by the manager before the
     * exception reaches here.
     */
    private CommandResult activatedGivenLicense(String activationCode) {
        try {
            logger.debug("[AntiVirusLicenseCommand ][execute] Start activating the license ");
            licenseActivator.activateLicense(activationCode);
            logger.debug("[AntiVirusLicenseCommand ][execute] End deactivating the license ");
        } catch (LicenseActivationException e) {
            return CommandResult.failed();
        }
        logger.debug("[AntiVirusLicenseCommand ][execute] - end");
        return CommandResult.ok();
    }

}
