package net.quaritor.mobicontrol.script;

/**
 * Arguments exclude the command name. Exceptions thrown here are logged by the executor and turned
 * into FAILED.
 */
public interface ScriptCommand {

    /**
     * Executes command, using the specified arguments.
     *
     * @param arguments params for executing command
     * @return result of executing command
     */
    CommandResult execute(String[] arguments) throws ScriptCommandException;
}
