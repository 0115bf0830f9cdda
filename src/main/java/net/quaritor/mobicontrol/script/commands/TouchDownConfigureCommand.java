/*
 * Implements a script command that applies the email configuration through EmailProcessor.apply
 * and reports ok when that call returns. On any exception it logs the message, deletes the stored
 * exchange id, records a localized error event in the journal and reports failed. Arguments are
 * not used.
 */
package net.quaritor.mobicontrol.script.commands;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.email.EmailProcessor;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Command to apply the TouchDown email configuration. On failure the stored
 * exchange id is removed and an error event is logged.
 */
@Deprecated
public class TouchDownConfigureCommand implements ScriptCommand {

    /**
     * Key, under the Info section, of the stored exchange id that execute deletes when
     * configuration fails.
     */
    public final static String INFO_KEY_EXCHANGE_ID = "XID";

    public static final String NAME = "__configureexhange";

    private final SettingsStorage storage;

    private final Context context;

    private final EventJournal journal;
    private final Logger logger;

    private final EmailProcessor emailProcessor;

    @Inject
    TouchDownConfigureCommand(
            final SettingsStorage storage,
            final Context context,
            final EventJournal journal,
            final Logger logger,
            final EmailProcessor processor) {
        this.storage = storage;
        this.context = context;
        this.journal = journal;
        this.logger = logger;
        this.emailProcessor = processor;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
    	CommandResult result;
        try {
            emailProcessor.apply();
            result = CommandResult.ok();
        } catch (final Exception e) {
            logger.error("Failed to configure Nitrodesk" + e.getMessage());
            // Removing the exchange id runs before the event is written, so it is cleared even if
            // building or recording the message then fails.
            storage.deleteKey(StorageKey.forSectionAndKey("Info", INFO_KEY_EXCHANGE_ID));
            final String message = context.getString(R.string.str_eventlog_nitrodesk_error);
            journal.errorEvent(message);
            result = CommandResult.failed();
        }
        return result;
    }

}
