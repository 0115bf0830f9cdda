/*
 * Script command that switches admin mode by sending a message to the feature destination. "on"
 * sends the rollback action and "off" sends the apply action. A failed send turns into a failed
 * result.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Toggles admin mode: "on" sends a feature rollback message, "off" sends a feature apply message.
 */
public class AdminModeToggle implements ScriptCommand {
    public static final String NAME = "_adminmode";
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    AdminModeToggle(final MessageBus messageBus, final Logger logger) {
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        CommandResult result;

        // A call with no arguments fails before any message is sent.
        if (arguments.length < 1) {
            logger.error("'%s' should contain at least one item", NAME);
            result = CommandResult.failed();
        } else {
            try {
                // Only the first argument is read; any further ones are ignored.
                result = executeInternal(arguments[0]);
            } catch (MessageBusException e) {
                logger.error("[%s][execute] - failed sending admin message{%s}, err=%s", getClass(), arguments[0], e);
                result = CommandResult.failed();
            }
        }
        return result;
    }

    /**
     * Matching ignores case, so "ON" and "Off" work too. Any other value, such as "toggle", sends
     * nothing and still returns ok.
     */
    private CommandResult executeInternal(final String argument) throws MessageBusException {
        if ("on".equalsIgnoreCase(argument)) {
            messageBus.sendMessage(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "rollback"), Senders.continueOnFailure());
        } else if ("off".equalsIgnoreCase(argument)) {
            messageBus.sendMessage(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "apply"), Senders.continueOnFailure());
        }
        return CommandResult.ok();
    }
}
