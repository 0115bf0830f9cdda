/*
 * Applies auth settings by passing the command parameters to the base handler, which runs the
 * feature processor injected with the @Auth qualifier. After that it writes one informational
 * entry to the event journal, using a localized string from the application context.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandlerException;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * Auth settings apply command handler.
 */
public class ApplyAuthSettingsHandler extends FeatureProcessorApplyCommandHandler {

    public static final String NAME = "auth";

    private final Context context;
    private final EventJournal journal;

    /**
     * Instance constructor.
     *
     * @param applyAuthSettingsProcessor feature processor to apply auth settings
     * @param journal                    events journal
     * @param context                    application context
     */
    @Inject
    public ApplyAuthSettingsHandler(@Auth final FeatureProcessor applyAuthSettingsProcessor,
                                    final EventJournal journal,
                                    final Context context) {
        super(applyAuthSettingsProcessor);
        this.context = context;
        this.journal = journal;
    }

    @Override
    public CommandResult apply(final String[] parameters) throws ApplyCommandHandlerException {
        final CommandResult result = super.apply(parameters);
        // This runs only after the base apply has returned normally. If the apply throws
        // ApplyCommandHandlerException, no journal entry is written. The entry does not depend on
        // what the returned result contains.
        journal.infoEvent(context.getString(R.string.str_eventlog_action_auth));
        return result;
    }
}
