/*
 * Implements the script restartagent command, which writes a line to the Android log and then ends
 * the current process with System.exit(0); arguments are ignored.
 */
package net.quaritor.mobicontrol.script.command.file;

import android.util.Log;

import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class RestartAgent implements ScriptCommand {
	public static final String NAME = "restartagent";
	
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("DM_EXIT")
	@Override
	public CommandResult execute(final String[] arguments) {
		Log.i("soti", String.format("[%s] [rollbackAndRestart] - terminating process now...", getClass()));
		System.exit(0);
		return CommandResult.ok();
	}

}
