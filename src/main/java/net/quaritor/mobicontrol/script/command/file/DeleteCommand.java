/*
 * Implements the script del command. The first argument has its quotes removed, is resolved with
 * environment.getRealPath, and is deleted through SotiFileSystem, either as a single file or as
 * the files matched by a '*' mask.
 */
package net.quaritor.mobicontrol.script.command.file;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.SotiFileSystem;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Delete commands. It supports "del" command with following parameters and options:
 * <ul>
 * <li>relative filesystem path</li>
 * <li>path with a '*' mask</li>
 * </ul>
 */
public class DeleteCommand implements ScriptCommand {
    public static final String NAME = "del";
    private final Logger logger;
    private final Environment environment;

    @Inject
    DeleteCommand(final Logger logger, final Environment environment) {
        this.logger = logger;
        this.environment = environment;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
    	// Starts as failed so that both the missing-argument path and the IOException path return
    	// failure without assigning it again.
    	CommandResult result = CommandResult.failed();
        if (arguments.length < 1) {
            logger.error("del requires at lease one parameter ");
        } else {                        
                // Only arguments[0] is used; any further arguments are ignored.
                final String folderNameWithMask = environment.getRealPath(StringUtils.removeQuotes(arguments[0]));
                try {
                	if(folderNameWithMask.contains("*")){
                		SotiFileSystem.deleteFilesByMask(folderNameWithMask);
                	}else{
                		SotiFileSystem.deleteFile(folderNameWithMask);
                	}                	
                	result = CommandResult.ok();
                } catch (IOException e) {
                    logger.error("Cannot delete file", e);
                }                
        	
        }
        return result;
    }
}
