/*
 * Script command that accepts any arguments, does nothing and reports success.
 */
package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptCommandException;

public class NoopCommand implements ScriptCommand {
    @Override
    public CommandResult execute(String[] arguments) throws ScriptCommandException {
        // Never throws, despite the declared ScriptCommandException.
        return CommandResult.ok();
    }
}
