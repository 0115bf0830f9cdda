/*
 * Script command that ignores its arguments and always reports an aborted result.
 */
package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.CommandResultType;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * The script command abortpkg
 *
 */
public class AbortPackageCommand implements ScriptCommand {
    public static final String NAME = "abortpkg";

    @Override
    public CommandResult execute(final String[] args) {
        // BaseInstaller.handleScriptFile turns this ABORTED result into
        // InstallationStatus.ABORTED.
        return CommandResult.fromResultType(CommandResultType.ABORTED);
    }
}
