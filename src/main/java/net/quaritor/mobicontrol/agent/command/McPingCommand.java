package net.quaritor.mobicontrol.agent.command;

import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Ping script command used to check that the agent responds.
 * This command always returns an OK result.
 */

public class McPingCommand implements ScriptCommand {

    public static final String NAME = "mc_ping";
    
    /**
     * Ignores all arguments, including none, and changes no state.
     */
    @Override
    public CommandResult execute(String[] arguments) {
        return CommandResult.ok();
    }
    
}
