/*
 * Script command registered under NAME that uninstalls a package through SotiPackageProcessor. The
 * first argument is the package name and any further arguments are ignored. The result is failed
 * when no argument is given, when uninstallPackage returns -1, or when it throws
 * MobiControlException; otherwise it is ok.
 */
package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Command to uninstall some package from the package storage.
 *
 */
public class UninstallPackage implements ScriptCommand {

    public static final String NAME = "__uninstallpackage";

    private final SotiPackageProcessor packageProcessor;
    private final Logger logger;

    @Inject
    UninstallPackage(SotiPackageProcessor packageManager, Logger logger) {
        this.packageProcessor = packageManager;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {	
        CommandResult result;
        // An empty argument array is logged and fails without calling the processor.
        if (arguments.length == 0) {
            logger.error("Not enough parameters for %s: %s", NAME, Arrays.toString(arguments));
            result = CommandResult.failed();
        } else {
            String packageName = arguments[0];
            result = CommandResult.ok();
            try {
                // Only -1 counts as failure. Any other return value, including other negative
                // numbers, leaves the result ok.
                if (packageProcessor.uninstallPackage(packageName) == -1) {
                    result = CommandResult.failed();
                }
            } catch (MobiControlException e) {
                logger.error("Cannot install package:", e);
                result = CommandResult.failed();
            }
        }
        return result;
    }
}
