/*
 * Handles the apply app_backup script command. The first argument has its quotes stripped, is
 * parsed into a KeyValueString and is handed to BackupApplicationDataProcessor.backup.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandlerException;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Backup Apps Apply Handle
 */
public class ApplicationDataBackupApplyHandler implements ApplyCommandHandler {

    public static final String BACKUP = "app_backup";
    public static final String NAME = "app_backup";
    private static final int NUMBER_OF_ARGS = 1;
    private final BackupApplicationDataProcessor processor;
    private final Logger logger;

    @Inject
    public ApplicationDataBackupApplyHandler(final BackupApplicationDataProcessor processor, final Logger logger) {
        this.processor = processor;
        this.logger = logger;
    }

    @Override
    public CommandResult apply(final String[] args) throws ApplyCommandHandlerException {
        // OK is returned once backup returns; arguments after the first are ignored.
        CommandResult result = CommandResult.OK;
        if (args.length < NUMBER_OF_ARGS) {
            // Without an argument, a usage example of numbered package id and path pairs is logged
            // and FAILED is returned.
            logger.error("Command format \napply " + BACKUP + " \"PackageId1=com.google.settings;path1='%sdcard%com_settings.data'\"\n");
            result = CommandResult.FAILED;
        } else {
            final KeyValueString data = new KeyValueString(StringUtils.removeQuotes(args[0]));
            processor.backup(data);
        }
        return result;
    }
}
