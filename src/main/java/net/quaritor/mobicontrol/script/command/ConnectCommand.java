/*
 * Script command that starts a silent connection. It connects only if the agent has a connection
 * configuration, and if either "-f" is given or the connection schedule reports it is ready. A
 * failed send or a failed precondition gives a failed result.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.comm.connectionschedule.ConnectionScheduleManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.service.ServiceCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Connect command.
 */
public class ConnectCommand implements ScriptCommand {

    public static final String NAME = "connect";
    private static final String PARAM_FORCE = "-f";
    private final Logger logger;
    private final MessageBus messageBus;
    private final AgentManager agentManager;
    private final ConnectionScheduleManager connectionManager;

    @Inject
    ConnectCommand(
            @NotNull final ConnectionScheduleManager connectionManager,
            @NotNull final AgentManager agentManager,
            @NotNull final MessageBus messageBus,
            @NotNull final Logger logger
    ) {
        this.logger = logger;
        this.messageBus = messageBus;
        this.agentManager = agentManager;
        this.connectionManager = connectionManager;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        CommandResult result;
        // Only the first argument is checked for the force flag, ignoring case, so "-F" also
        // forces.
        boolean isForceConnect = arguments.length > 0 && PARAM_FORCE.equalsIgnoreCase(arguments[0]);
        // When forced, the short-circuit skips isReadyToConnect entirely, so the schedule is not
        // consulted.
        final boolean shouldConnect = isForceConnect || connectionManager.isReadyToConnect();
        // The configuration check applies even to a forced connect; "connect -f" without a
        // configuration still fails.
        if (agentManager.hasConnectionConfiguration() && shouldConnect) {
            try {
                messageBus.sendMessage(ServiceCommand.CONNECT_SILENT.asMessage());
                result = CommandResult.ok();
            } catch (MessageBusException e) {
                logger.error("[%s][execute] - failed sending connect message, err=%s", this.getClass(), e);
                result = CommandResult.failed();
            }
        } else {
            logger.error("[%s][execute] Device could not connect because of invalid mode/state!", this.getClass().getSimpleName());
            result = CommandResult.failed();
        }

        return result;
    }
}
