/*
 * Implements the script copy command. It checks that exactly two arguments were given, turns both
 * into Unix-style paths with FileUtils.makeProperUnixPath, and hands them with the injected
 * FileSystem to a FileCopier that does the copy. Errors are logged and reported as a failed
 * CommandResult.
 */
package net.quaritor.mobicontrol.script.command.file;

import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.FileCopier;
import net.quaritor.mobicontrol.util.FileUtils;

/**
 * Copy file command.
 */
public class CopyCommand implements ScriptCommand {
    private final FileSystem fileSystem;
    private final Logger logger;

    public static final String NAME = "copy";

    @Inject
    public CopyCommand(final FileSystem fileSystem, final Logger logger) {
        this.fileSystem = fileSystem;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        CommandResult result;
        // Any other count, including three or more, fails without touching files; arguments[0] is
        // the source and arguments[1] the target.
        if (arguments.length != 2) {
            logger.error("[CopyCommand][execute] Expecting two parameters");
            result = CommandResult.failed();
        } else {
            try {
                FileCopier copier = new FileCopier(FileUtils.makeProperUnixPath(arguments[0]), FileUtils.makeProperUnixPath(arguments[1]), fileSystem);                
                copier.copy();
                result = CommandResult.ok();                                
            } catch (IOException e) {
                logger.error("[CopyCommand][execute] Failed", e);
                result = CommandResult.failed();        
            }
        } 
        return result;
    }
}
