/*
 * Script command that sends the disconnect service command over the message bus. It ignores its
 * arguments and returns ok unless the send throws a MessageBusException.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.service.ServiceCommand;

/**
 * Disconnect will tear down existing connection to agent server.
 */
public class DisconnectCommand implements ScriptCommand {

    public static final String NAME = "disconnect";

    private final Logger logger;
    private final MessageBus messageBus;

    @Inject
    DisconnectCommand(final Logger logger, final MessageBus messageBus) {
        this.logger = logger;
        this.messageBus = messageBus;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        CommandResult result;
        try {
            // The non-silent send is used here, so a bus failure is caught, logged and reported as
            // a failed result.
            messageBus.sendMessage(ServiceCommand.DISCONNECT.asMessage());
            result = CommandResult.ok();
        } catch (MessageBusException e) {
            logger.error("[%s][execute] - failed sending disconnect message to tear down connection, err=%s",
                    this.getClass(),
                    e);
            result = CommandResult.failed();
        }
        return result;
    }
}
