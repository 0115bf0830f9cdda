package net.quaritor.mobicontrol.script;

import java.io.File;

/**
 * Runs the script held in a file.
 */
public interface ScriptFileExecutor {

    CommandResult execute(File scriptFile);

    /**
     * The name is taken relative to the agent's script folder.
     */
    CommandResult executeFromScriptFolder(String fileName);
}
