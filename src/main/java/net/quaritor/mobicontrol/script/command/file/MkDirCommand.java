/*
 * Implements the script mkdir and md commands by resolving the first argument with
 * environment.getRealPath and creating that directory, with any missing parents, through
 * File.mkdirs.
 */
package net.quaritor.mobicontrol.script.command.file;

import java.io.File;

import javax.inject.Inject;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.CommandResultType;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class MkDirCommand implements ScriptCommand{

	public static final String NAME = "mkdir";
	public static final String NAME2 = "md";
		
	private final Environment environment;
	private final Logger logger;
	
	@Inject
	public MkDirCommand(final Environment environment, final Logger logger) {
		this.environment = environment;		
		this.logger = logger;
	}
	
	@Override
	public CommandResult execute(String[] arguments) {
		CommandResult result;
		// Only the first argument is used; extra arguments are ignored.
		if(arguments.length == 0){
			logger.error("[MkDirCommand][execute] mkdir expects directory name as a parameter");
			result = CommandResult.fromResultType(CommandResultType.FAILED);
		}else{
			File file = new File(environment.getRealPath(arguments[0]));		
			// File.mkdirs returns false when it did not create the directory, so a directory that
			// already exists is reported as FAILED, as is a creation that fails.
			if(file.mkdirs()){
				result = CommandResult.fromResultType(CommandResultType.OK);
			}else{
				result = CommandResult.fromResultType(CommandResultType.FAILED);
			}
		}
		return result;
	}

}
