/*
 * Script command that ignores its arguments and always reports a terminated result.
 */
package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.CommandResultType;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * The script command finishpkg
 *
 */
public class FinishPackageCommand implements ScriptCommand {
    public static final String NAME = "finishpkg";

    @Override
    public CommandResult execute(final String[] arguments) {
        // BaseInstaller.handleScriptFile maps TERMINATED to InstallationStatus.TERMINATED, which
        // shares protocol code 13 with ABORTED.
        return CommandResult.fromResultType(CommandResultType.TERMINATED);
    }
}
