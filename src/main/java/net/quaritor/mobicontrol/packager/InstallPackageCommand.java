package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

import org.jetbrains.annotations.NotNull;

/**
 * MobiControl script command for installing a package. The package file should be present
 * locally on the device.
 *
 */
public class InstallPackageCommand implements ScriptCommand {
    public static final String NAME = "installpackage";

    private final SotiPackageProcessor packageManager;
    private final Logger logger;

    @Inject
    InstallPackageCommand(@NotNull final SotiPackageProcessor packageManager,
                          @NotNull final Logger logger) {
        this.packageManager = packageManager;
        this.logger = logger;
    }


    @Override
    public CommandResult execute(String[] arguments) {
        logger.debug("[InstallPackageCommand][execute] - begin - arguments: %s", Arrays.toString(arguments));
        try {

            // With no path argument the command fails before touching the processor.
            if (arguments.length < 1) {
                logger.error("Not enough parameters for %s", NAME);
                return CommandResult.failed();
            }

            // The command fails when the returned code reports a missing file
            // (-1) or a MobiControlException was logged.
            if (packageManager.installManually(arguments[0]) == -1) {
                return CommandResult.failed();
            }
        }catch (final MobiControlException e) {
            logger.error("InstallApplication failed", e);
            return CommandResult.failed();
        }

        return CommandResult.ok();
    }
}
