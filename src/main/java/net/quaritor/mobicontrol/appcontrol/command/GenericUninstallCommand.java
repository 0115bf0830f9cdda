/*
 * Handles uninstall by passing the package name from BaseUninstallCommand to
 * GenericProgramControlProcessor.requestUninstallation.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.GenericProgramControlProcessor;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class GenericUninstallCommand extends BaseUninstallCommand {

    @NotNull
    private final GenericProgramControlProcessor programControlProcessor;

    @Inject
    GenericUninstallCommand(@NotNull final GenericProgramControlProcessor programControlProcessor, @NotNull final Logger logger) {
        super(logger);
        this.programControlProcessor = programControlProcessor;
    }

    @Override
    protected void uninstallApplication(final String packageName, final String containerId) {
        // containerId is not used. The base class returns ok once the request call returns.
        programControlProcessor.requestUninstallation(packageName);
    }
}
