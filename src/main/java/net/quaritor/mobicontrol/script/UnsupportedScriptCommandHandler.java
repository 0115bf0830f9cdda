/*
 * Fallback for script commands with no implementation. It logs the command, reports its name back
 * through the message bus as an unsupported-command event, and returns a failed result.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

public class UnsupportedScriptCommandHandler implements UnsupportedCommandHandler {

    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public UnsupportedScriptCommandHandler(final MessageBus messageBus, final Logger logger) {
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @NotNull
    @Override
    public CommandResult handle(@NotNull final ScriptCommandDescriptor scriptCommandDescriptor) {
        logger.debug("[UnsupportedScriptCommandHandler][handle] - begin - scriptCommandDescriptor: %s", scriptCommandDescriptor);

        final String commandName = scriptCommandDescriptor.getName();
        logger.error("[%s][reportUnsupportedCommand] - Unsupported script command : %s", this.getClass(), commandName);
        // The silent send is used, so a delivery problem does not stop the failed result from
        // being returned.
        messageBus.sendMessageSilently(
                DsMessage.make(commandName, McEvent.SCRIPT_COMMAND_UNSUPPORTED));

        return CommandResult.failed();
    }
}
