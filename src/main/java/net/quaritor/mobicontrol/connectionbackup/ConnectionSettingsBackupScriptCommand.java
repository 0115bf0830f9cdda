/*
 * Runs a script command that edits the connection-settings backup. The first argument picks the
 * action: wipe, add, delete or list, matched without regard to case. Later arguments give the key
 * and value, and each action hands off to the backup service. The result is OK only when the
 * chosen action ran. Too few arguments or an unknown action gives FAILED.
 */
package net.quaritor.mobicontrol.connectionbackup;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

import org.jetbrains.annotations.NotNull;

public class ConnectionSettingsBackupScriptCommand implements ScriptCommand {
    public static final String NAME = "connection_settings_backup";

    private ConnectionSettingsBackupService connectionSettingsBackupService;
    private Logger logger;

    @Inject
    public ConnectionSettingsBackupScriptCommand(@NotNull ConnectionSettingsBackupService connectionSettingsBackupService, @NotNull Logger logger) {
        this.connectionSettingsBackupService = connectionSettingsBackupService;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        CommandResult result;

        // An empty array fails here, before arguments[0] is read, so it cannot raise an index
        // error.
        if(arguments.length < 1) {
            logger.error("not enough parameters for %s: %s", NAME, arguments);
            result = CommandResult.FAILED;
        } else {
            boolean succeeded = false;
            // Lower-casing makes "WIPE", "Wipe" and "wipe" select the same action.
            String controlParameter = arguments[0].toLowerCase();

            if("wipe".equals(controlParameter)) {
                handleWipe();
                succeeded = true;
            } else if("add".equals(controlParameter)) {
                // For example, ["add", "Sect.Key", "v"] writes v under Sect.Key. ["add",
                // "Sect.Key"] logs an error and returns FAILED.
                succeeded = handleAdd(arguments);
            } else if("delete".equals(controlParameter)) {
                succeeded = handleDelete(arguments);
            }   else if("list".equals(controlParameter)) {
                handleList();
                succeeded = true;
            } else {
                logger.debug("invalid parameter for [%s]");
            }
            // Wipe and list always count as success. Add and delete succeed only when their
            // argument count check passes.
            result = succeeded ? CommandResult.OK : CommandResult.FAILED;
        }

        return result;
    }

    private void handleList() {
        connectionSettingsBackupService.logStoredValues();
    }

    private boolean handleDelete(String[] arguments) {
        boolean handled = false;

        // The key is passed on as given. Storage removes that exact preference key without parsing
        // it.
        if(arguments.length < 2) {
            logger.error("not enough parameters for [%s delete], please specify Key to delete", NAME);
        } else {
            connectionSettingsBackupService.delete(arguments[1]);
            handled = true;
        }
        return handled;
    }

    private boolean handleAdd(String[] arguments) {
        boolean handled = false;

        // Add needs the action, key and value, so three elements. Any elements after the third are
        // ignored.
        if(arguments.length < 3) {
            logger.error("not enough parameters for [%s add], please specify Key and Value", NAME);
        }   else {
            connectionSettingsBackupService.write(arguments[1], arguments[2]);
            handled = true;
        }
        return handled;
    }

    private void handleWipe() {
        connectionSettingsBackupService.wipe();
    }
}
