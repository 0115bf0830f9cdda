/*
 * Uninstalls the agent when the script command runs, with no use of its arguments. Execution is
 * synchronous and runs four steps in a fixed order: stop the server connection, block the agent's
 * own package, bring up the home screen, then wipe and uninstall. OK is returned only when every
 * step returns without throwing; an exception from any step stops the later steps and propagates
 * to the caller.
 */
package net.quaritor.mobicontrol.uninstall;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.mobicontrol.appcontrol.AgentUninstallService;
import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistProcessor;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.service.ServiceCommand;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Command is intended to uninstall the agent.
 * </p>
 * <p>
 * Has the next script syntax:
 * <p/>
 * <pre>
 *     uninstall_agent
 * </pre>
 */
public class AgentUninstallCommand implements ScriptCommand {
    /**
     * Script keyword for this command, also reused as the name of the blacklist profile applied
     * while hiding the agent.
     */
    public static final String NAME = "uninstall_agent";

    private final Context context;
    private final AgentUninstallService agentUninstallService;
    private final PollingBlacklistProcessor pollingBlacklistProcessor;
    private final SocketConnectionSettings socketConnectionSettings;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public AgentUninstallCommand(
            @NotNull Context context,
            @NotNull AgentUninstallService agentUninstallService,
            @NotNull PollingBlacklistProcessor pollingBlacklistProcessor,
            @NotNull SocketConnectionSettings socketConnectionSettings,
            @NotNull MessageBus messageBus,
            @NotNull Logger logger) {
        this.agentUninstallService = agentUninstallService;
        this.pollingBlacklistProcessor = pollingBlacklistProcessor;
        this.socketConnectionSettings = socketConnectionSettings;
        this.context = context;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] strings) {
        // Logs the package being removed, which is this app's own package.
        logger.debug("[AgentUninstallCommand][execute] Got command to remove %s", context.getPackageName());

        handleExecuteInternal();

        // OK reports that the steps were started, not that the package is gone.
        return CommandResult.OK;
    }

    private void handleExecuteInternal() {
        logger.debug("[AgentUninstallCommand][handleExecuteInternal] - begin");
        // Runs first, so no new server traffic is started during removal.
        disconnect();
        // Hides the agent before the home screen is launched, so the user is not left inside the
        // app being removed.
        hideAgentFromUser();
        startDefaultHome();
        // Runs last, after the connection, the blacklist and the screen are settled.
        wipeAndUninstall();
        logger.debug("[AgentUninstallCommand][handleExecuteInternal] - end");
    }

    private void disconnect() {
        logger.debug("[AgentUninstallCommand][disconnect] - begin");
        // Set before the disconnect is sent, so the setting already forbids reconnecting when the
        // disconnect is handled.
        socketConnectionSettings.setDisableAutoReconnect(true);
        // Sent silently through the message bus.
        messageBus.sendMessageSilently(ServiceCommand.DISCONNECT.asMessage());
        logger.debug("[AgentUninstallCommand][disconnect] - end");
    }

    private void hideAgentFromUser() {
        logger.debug("[AgentUninstallCommand][hideAgentFromUser] - begin");

        // The profile blocks the agent's own package name under the profile name
        // "uninstall_agent".
        BlackListProfile removeBlackList = BlackListProfile.create(NAME).addBlockedComponent(context.getPackageName());
        pollingBlacklistProcessor.applyProfile(removeBlackList);

        logger.debug("[AgentUninstallCommand][hideAgentFromUser] - end");
    }

    private void startDefaultHome() {
        logger.debug("[AgentUninstallCommand][startDefaultHome] - begin");
        // MAIN with category HOME resolves to the device's launcher.
        Intent homeScreenIntent =  new Intent(Intent.ACTION_MAIN);
        homeScreenIntent.addCategory(Intent.CATEGORY_HOME);
        // Android requires NEW_TASK when an activity is started from a context that is not an
        // Activity; setFlags replaces any earlier flags and addFlags then adds MULTIPLE_TASK.
        homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(homeScreenIntent);
        logger.debug("[AgentUninstallCommand][startDefaultHome] - end");
    }

    private void wipeAndUninstall() {
        logger.debug("[AgentUninstallCommand][wipeAndUninstall] - begin");
        agentUninstallService.wipeAndUninstall();
        logger.debug("[AgentUninstallCommand][wipeAndUninstall] - end");
    }
}
