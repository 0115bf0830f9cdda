/*
 * Finds the activity at the top of the running task stack and sends its name as a custom message
 * on the message bus. The name is written as "package/class", and the command returns ok once the
 * message is sent.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import javax.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class IdentifyActivityCommand implements ScriptCommand {

    public static final String NAME = "identify_activity";

    private final Context context;
    private final Logger logger;
    private final ActivityManager activityManager;
    private final MessageBus messageBus;

    @Inject
    public IdentifyActivityCommand(
            final Context context,
            final MessageBus messageBus,
            final Logger logger) {
        this.context = context;
        this.messageBus = messageBus;
        this.logger = logger;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public CommandResult execute(final String[] parameters) {
        try {
            ComponentName componentName = getActiveActivity();

            // For example, package "com.a" with short class "com.a.Main" becomes ".Main" and then
            // "com.a/.Main". A short class already written as ".Main" keeps that form.
            String className = componentName.getShortClassName();
            String packageName = componentName.getPackageName();

            // Strip the package prefix from fully qualified class names
            if (className != null && className.startsWith(packageName)) {
                className = className.replace(packageName, "");
            }
            className = packageName + "/" + className;

            String activityMessage = context.getString(R.string.msg_current_activity, className);

            messageBus.sendMessage(DsMessage.make(activityMessage, McEvent.CUSTOM_MESSAGE));
        } catch (MessageBusException e) {
            logger.error("[%s][execute] - failed sending activity message, err=%s", getClass(), e);

            return CommandResult.failed();
        }

        return CommandResult.ok();
    }

    @SuppressWarnings("deprecation")
    public ComponentName getActiveActivity() {
        // Asks for one running task and takes its topActivity.
        return activityManager.getRunningTasks(1).get(0).topActivity;
    }
}
