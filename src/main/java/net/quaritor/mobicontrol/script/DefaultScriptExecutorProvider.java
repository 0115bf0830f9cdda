/*
 * Builds a fresh DefaultCommandExecutor on each get call, wiring the command map together with a
 * new UnsupportedScriptCommandHandler built from the message bus and logger.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class DefaultScriptExecutorProvider implements Provider<CommandExecutor> {
    private final Map<String, ScriptCommand> commands;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public DefaultScriptExecutorProvider(@Commands final Map<String, ScriptCommand> commands,
                                         MessageBus messageBus,
                                         Logger logger) {
        this.commands = commands;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public CommandExecutor get() {
        // Each call returns a separate executor, so the synchronized execute of one does not
        // serialize scripts run through another.
        return new DefaultCommandExecutor(commands, new UnsupportedScriptCommandHandler(messageBus, logger), logger);
    }
}
