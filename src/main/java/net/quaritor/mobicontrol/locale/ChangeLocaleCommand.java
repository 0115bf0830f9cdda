/*
 * Script command that passes a locale code to the injected LocaleManager and turns the boolean
 * outcome into a CommandResult. A missing argument, a false return or an exception all end as
 * FAILED. Each failure also posts an error-level custom message on the message bus, built from a
 * localized string and the requested code.
 */
package net.quaritor.mobicontrol.locale;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

import org.jetbrains.annotations.NotNull;

public class ChangeLocaleCommand implements ScriptCommand {
    public static final String NAME = "setlocale";
    private final LocaleManager localeManager;
    private final Logger logger;
    private final MessageBus messageBus;
    private final Context context;

    @Inject
    public ChangeLocaleCommand(LocaleManager localeManager,
                               @NotNull Logger logger,
                               @NotNull Context context,
                               MessageBus messageBus) {
        this.localeManager = localeManager;
        this.logger = logger;
        this.context = context;
        this.messageBus = messageBus;

    }


    @Override
    public CommandResult execute(String[] arguments) {
        // Starts as FAILED so that a thrown exception, which leaves the value untouched, is still
        // reported as a failure below.
        CommandResult returnResult = CommandResult.FAILED;
        boolean isLocaleSet;
        if (arguments == null || arguments.length == 0) {
            logger.debug("[ChangeLocaleCommand][execute] locale not provided as parameter. please provide locale code (ie 'en' for english");
            returnResult = CommandResult.FAILED;
        } else {
            try {
                // Only the first argument is used; any further arguments are ignored.
                isLocaleSet = localeManager.setLocale(arguments[0]);
                if (isLocaleSet) {
                    returnResult = CommandResult.OK;
                } else {
                    returnResult = CommandResult.FAILED;
                }
            } catch (Exception e) {
                // The exception is logged and not rethrown, so the caller only ever sees FAILED.
                logger.error("[ChangeLocaleCommand][execute] error changing locale to " + arguments[0], e);
            }
        }
        if (returnResult == CommandResult.FAILED) {
            // The null and empty checks are repeated because the missing-argument case also
            // reaches this point; the message then gets an empty locale name.
            String localeName = arguments == null || arguments.length == 0 ? "" : arguments[0];
            Message message = DsMessage.make(context.getString(R.string.locale_change_failed, localeName), McEvent.CUSTOM_MESSAGE,
                    LogLevel.ERROR);
            messageBus.sendMessageSilently(message);
        }
        return returnResult;
    }


}
