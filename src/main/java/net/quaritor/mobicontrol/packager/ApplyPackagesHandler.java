/*
 * Handles the script's apply "package" command by asking the package processor to install a stored
 * package by name. The processor's code becomes an OK or failed command result, and every path
 * other than a zero code, including exceptions, ends in failure.
 */
package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandlerException;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * MobiControl script apply command handler. Implement the "package" apply handler
 *
 */
public class ApplyPackagesHandler implements ApplyCommandHandler {
    // apply "package" <name>
    public static final String NAME = "package";

    private final SotiPackageProcessor packageManager;
    private final Logger logger;

    @Inject
    ApplyPackagesHandler(@NotNull final SotiPackageProcessor packageManager,
                         @NotNull final Logger logger) {

        // Dependencies are checked at construction so apply never runs with a null processor or
        // logger.
        Assert.notNull(packageManager);
        Assert.notNull(logger);

        this.packageManager = packageManager;
        this.logger = logger;
    }


    @Override
    public CommandResult apply(String[] arguments) throws ApplyCommandHandlerException {
        logger.debug("[InstallPackageCommand][execute] - begin - arguments: %s", Arrays.toString(arguments));
        try {

            // An empty argument array fails before any lookup; only arguments[0] is used below and
            // extra arguments are ignored.
            if (arguments.length < 1) {
                logger.error("[InstallPackageCommand][execute] Not enough parameters for %s", NAME);
                return CommandResult.failed();
            }

            final int code = packageManager.install(arguments[0]);

            // With DefaultSotiPackageProcessor, install returns 0 once it has asked the installer
            // service to start, so OK means the request was sent, not that installation finished;
            // -1 for an unknown name falls through to failed.
            if (code == 0) {
                return CommandResult.ok();
            }
        }
        catch (final MobiControlException e) {
            // The exception is logged and swallowed; control reaches the shared failed return
            // below.
            logger.error("[InstallPackageCommand][execute] InstallApplication failed", e);
        }

        return CommandResult.failed();
    }
}
