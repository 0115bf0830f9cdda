/*
 * Queues a pending action built by PasswordPolicyNotificationManager for the injected context,
 * ignores any script arguments and reports success. The action is only added here;
 * PendingActionManager decides when it is handled.
 */
package net.quaritor.mobicontrol.script.command;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.PasswordPolicyNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class PromptPasswordChangeCommand implements ScriptCommand {
    public static final String NAME = "promptpasswordchange";

    private final Context context;
    private final PendingActionManager pendingActionManager;

    @Inject
    public PromptPasswordChangeCommand(Context context, PendingActionManager pendingActionManager) {
        this.context = context;
        this.pendingActionManager = pendingActionManager;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        pendingActionManager.add(PasswordPolicyNotificationManager.createPendingAction(context));
        return CommandResult.OK;
    }

}
