/*
 * Script command for comment lines, registered under ";" and "rem". It ignores its arguments and
 * always returns ok.
 */
package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Command placeholder for comments.
 */
public class CommentCommand implements ScriptCommand {

    public static final String NAME = ";";

    public static final String NAME_ALIAS = "rem";

    @Override
    public CommandResult execute(final String[] arguments) {
        return CommandResult.ok();
    }
}
