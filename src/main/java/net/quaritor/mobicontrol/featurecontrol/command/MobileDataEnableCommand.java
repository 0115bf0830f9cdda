/*
 * Turns cellular data on or off with TelephonyManager.setDataEnabled. The result is ok when the
 * call returns and failed when it throws any RuntimeException. No other outcome is reported.
 */
package net.quaritor.mobicontrol.featurecontrol.command;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Device control command to enable/disable mobile data for the device.
 */
public class MobileDataEnableCommand implements ScriptCommand {

    public static final String NAME = "setmobiledata";
    private static final String ENABLE = "1";
    private final Logger logger;
    private final Context context;

    @Inject
    public MobileDataEnableCommand(@NotNull final Context context, @NotNull final Logger logger) {
        super();
        this.context = context;
        this.logger = logger;
    }


    @Override
    public CommandResult execute(final String[] arguments) {
        // Only a first argument of exactly "1" enables. An empty array or any other value such as
        // "0" or "true" yields false, so the command disables data rather than failing.
        final boolean enable = (arguments.length >= 1) && ENABLE.equals(arguments[0]);
        logger.debug("[MobileDataEnableCommand][execute] - enable? %s", enable);
        CommandResult result;
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.setDataEnabled(enable);
            result = CommandResult.ok();
        } catch (RuntimeException e) {
            // If getSystemService returns null, the cast still succeeds and the following call
            // throws NullPointerException. That is a RuntimeException, so it also lands here and
            // becomes failed.
            logger.debug("[MobileDataEnableCommand][execute] - failed to set mobile data state.", e);
            result = CommandResult.failed();
        }
        return result;
    }
}
