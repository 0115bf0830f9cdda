package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.script.CommandResult;

/**
 * Handles one `apply &lt;name&gt;` script command.
 */
public interface ApplyCommandHandler {
    CommandResult apply(String[] arguments) throws ApplyCommandHandlerException;
}
