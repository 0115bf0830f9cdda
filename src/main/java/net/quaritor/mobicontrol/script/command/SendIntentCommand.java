/*
 * Turns a script-supplied intent URI into an Android Intent and starts it as an activity, a
 * service or a broadcast, depending on the first argument. Parsing uses the intent: URI scheme. A
 * parse error, an unknown start type or a missing activity is logged and returns a failed result
 * after the usage text is logged.
 */
package net.quaritor.mobicontrol.script.command;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.net.URISyntaxException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class SendIntentCommand implements ScriptCommand {

    public static final String NAME = "sendintent";

    /**
     * Start-type flags are compared ignoring case, so "-A" also starts an activity.
     */
    private static final String START_ACTIVITY = "-a";
    private static final String START_SERVICE = "-s";
    private static final String START_BROADCAST = "-b";

    private final Context context;
    private final Logger logger;

    @Inject
    SendIntentCommand(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        if (arguments.length < 2) {
            return errorUsage();
        }

        String startType = arguments[0];
        String uri = arguments[1];
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            if (START_ACTIVITY.equalsIgnoreCase(startType)) {
                // NEW_TASK lets startActivity be called from a non-Activity context.
                // EXCLUDE_FROM_RECENTS keeps the launched task out of the recent-apps list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            } else if (START_SERVICE.equalsIgnoreCase(startType)) {
                // Only URISyntaxException and ActivityNotFoundException are caught, so a
                // SecurityException from startService or sendBroadcast reaches the caller.
                context.startService(intent);
            } else if (START_BROADCAST.equalsIgnoreCase(startType)) {
                context.sendBroadcast(intent);
            } else {
                // An unknown start type is logged twice: once by this line and once by the usage
                // message.
                logger.error("[%s] wrong command usage:", NAME);
                return errorUsage();
            }
        } catch (URISyntaxException e) {
            logger.error(String.format("[%s] command failed :", NAME), e);
            return errorUsage();
        } catch (ActivityNotFoundException anf){
            logger.error(String.format("[%s] Exception ActivityNotFoundException:", NAME), anf);
            return errorUsage();
        }
        return CommandResult.ok();
    }

    /**
     * Every failure path in execute ends here, which logs the expected usage and builds a failed
     * result.
     */
    private CommandResult errorUsage() {
        logger.error("[%s] command expects two parameters: <-a | -s | -b> <intent-uri>", NAME);
        return CommandResult.failed();
    }
}
