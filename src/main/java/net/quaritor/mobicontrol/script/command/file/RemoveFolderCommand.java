/*
 * Implements the script rmdir and rd commands. A leading /s flag, matched without regard to case,
 * makes the path in the second argument be deleted with its contents through
 * FileUtils.deleteFileOrFolder. Without the flag, the first argument names a folder that
 * SotiFileSystem.deleteEmptyFolder removes. In both cases quotes are stripped and the path is
 * resolved with environment.getRealPath before deleting.
 */
package net.quaritor.mobicontrol.script.command.file;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Arrays;

import net.quaritor.SotiFileSystem;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Delete folder command.
 * It supports "rmdir" command with following parameters and options:
 * <ul>
 * <li>relative filesystem path</li>
 * <li>/s flag for the recursive delete</li>
 * </ul>
 */
public class RemoveFolderCommand implements ScriptCommand {
    public static final String NAME = "rmdir";
    public static final String NAME_ALIAS = "rd";

    private final Logger logger;
    private final Environment environment;

    @Inject
    RemoveFolderCommand(final Logger logger, final Environment environment) {
        this.logger = logger;
        this.environment = environment;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        // Stays failed on every early exit and on IOException; only a delete call that returns
        // normally sets it to ok.
        CommandResult result = CommandResult.failed();

        if (arguments.length < 1) {
            logger.error("%s requires at least one parameter [%s]", NAME, Arrays.toString(arguments));
        } else {
            try {
                // Only arguments[0] is checked for the flag, so ["/S", "tmp"] deletes tmp
                // recursively while ["tmp", "/s"] takes the empty-folder branch on tmp.
                if ("/s".equalsIgnoreCase(arguments[0])) {
                    // A lone /s has no path to act on, so it is logged and the failed result is
                    // returned at once.
                    if (arguments.length < 2) {
                        logger.error("%s requires at least one parameter [%s]", NAME, Arrays.toString(arguments));
                        return result;
                    }
                    // just remove the folder and its contents
                    final String folderNameWithMask = environment.getRealPath(StringUtils.removeQuotes(arguments[1]));
                    FileUtils.deleteFileOrFolder(folderNameWithMask);
                } else {
                    // remove empty folder
                    final String folderName = environment.getRealPath(StringUtils.removeQuotes(arguments[0]));
                    SotiFileSystem.deleteEmptyFolder(folderName);
                }
                result = CommandResult.ok();
            } catch (IOException e) {
                logger.error("Exception during delete folder", e);
            }
        }
        return result;
    }
    

}
