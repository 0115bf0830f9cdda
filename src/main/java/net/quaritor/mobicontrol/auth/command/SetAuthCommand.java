/*
 * Handles the "__setauth" script command. It switches to user mode, reapplies the policy of the
 * auth feature processor and records the action in the event journal.
 */
package net.quaritor.mobicontrol.auth.command;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.auth.Auth;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

@Deprecated
public class SetAuthCommand implements ScriptCommand {

    public static final String NAME = "__setauth";
    private final FeatureProcessor processor;
    private final Context context;
    private final EventJournal journal;
    private AdminModeDirector adminModeDirector;

    @Inject
    SetAuthCommand(@Auth FeatureProcessor processor,
    					   EventJournal journal,
    					   Context context,
    					   AdminModeDirector adminModeDirector) {

        this.processor = processor;
        this.context = context;
        this.journal = journal;
        this.adminModeDirector = adminModeDirector;
    }

    @Override
    public CommandResult execute(String[] arguments) {

        CommandResult result;
        try {

            // User mode is entered before the policy is applied, and nothing in this method
            // switches back afterwards.
            adminModeDirector.enterUserMode();
            processor.apply();
            // The journal entry is written only after apply succeeds.
            journal.infoEvent(context.getString(R.string.str_eventlog_action_auth));
            result = CommandResult.ok();
        } catch (FeatureProcessorException e) {
            String error = String.format("[%s] [execute] - failed applying auth policy, err=%s", getClass(), e);
            // Logs through android.util.Log with the exception attached, since no Logger is
            // injected into this command.
            Log.e("soti", error, e);
            result = CommandResult.failed();
        }

        return result;
    }

}
