/*
 * Script command that switches the agent service between foreground and background. It posts
 * SET_FOREGROUND or SET_BACKGROUND on the message bus, depending on the first argument.
 */
package net.quaritor.mobicontrol.agent.command;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.service.ServiceCommand;

public class ForegroundModeCommand implements ScriptCommand {

    public static final String NAME = "foregroundmode";

    private static final String ENABLE = "enable";
    private static final String TRUE = "true";
    private static final String ON = "on";

    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public ForegroundModeCommand(MessageBus messageBus, Logger logger) {
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        CommandResult result;

        // An empty argument array is logged and fails; any arguments after the first are ignored.
        if (arguments.length == 0) {
            logger.error("[ForegroundModeCommand][execute] Invalid number of prams[%d]", arguments.length);
            result = CommandResult.failed();
        } else {
            // Lower-cased so "ON" or "True" match. Only "1", "enable", "true" and "on" enable; any
            // other value, such as "0" or "yes", selects background and still returns ok.
            final String parameter = arguments[0].toLowerCase();
            boolean enable = "1".equals(parameter) || ENABLE.equals(parameter) || TRUE.equals(parameter) || ON.equals(parameter);
            messageBus.sendMessageSilently(enable
                    ? ServiceCommand.SET_FOREGROUND.asMessage()
                    : ServiceCommand.SET_BACKGROUND.asMessage());
            result = CommandResult.ok();
        }

        return result;
    }
}
