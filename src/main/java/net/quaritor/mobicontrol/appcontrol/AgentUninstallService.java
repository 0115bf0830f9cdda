/*
 * Removes the agent from the device in stages. Each public entry first sends a message on the bus
 * (an agent-wipe event or a feature rollback), then queues a pipeline task that clears the stored
 * connection settings and disables device administration. That task then schedules the uninstall
 * of the agent's own package on the Handler 10 seconds later.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

public class AgentUninstallService {

    /**
     * Milliseconds, as Handler.postDelayed expects: 10000 ms is a 10 second wait between disabling
     * admin and the uninstall request.
     */
    private static final int AGENT_REMOVAL_DELAY = 10000;

    private final Context context;
    private final PackageManagerAdapter packageManager;
    private final DeviceAdministrationManager administrationManager;
    private final ExecutionPipeline pipeline;
    private final MessageBus messageBus;
    private final Handler handler;
    private final Logger logger;
    private final ConnectionSettings connectionSettings;

    @Inject
    public AgentUninstallService(Context context, PackageManagerAdapter packageManager, DeviceAdministrationManager administrationManager,
                                 ExecutionPipeline pipeline, MessageBus messageBus, Handler handler, Logger logger,
                                 ConnectionSettings connectionSettings) {
        this.context = context;
        this.packageManager = packageManager;
        this.administrationManager = administrationManager;
        this.pipeline = pipeline;
        this.messageBus = messageBus;
        this.handler = handler;
        this.logger = logger;
        this.connectionSettings = connectionSettings;
    }

    public void wipeAndUninstall() {
        // Subscribers such as ApplicationBlacklistProcessor.wipe remove their blacklists and
        // delete their stored settings on this event, whereas the rollback sent by uninstallAgent
        // only removes the blacklists.
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.agentWipe");
        doUninstall();
    }

    public void uninstallAgent() {
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "rollback"));
        doUninstall();
    }

    private void doUninstall() {
        pipeline.submit(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() throws Throwable {
                logger.debug("[AgentUninstallService][uninstallAgent] Removing device admin");
                // Both steps run inside one task: if clearing settings or disabling admin throws,
                // the task ends before the uninstall is scheduled.
                disableDeviceAdminReactivation();

                administrationManager.disableAdmin();
                delayedSelfUninstall();
            }
        });
    }

    private void delayedSelfUninstall() {
        // The runnable runs on the Handler's thread, not on the pipeline.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logger.debug("[AgentUninstallService][run] uninstalling agent");
                leaveForBetterWorld();
            }
        }, AGENT_REMOVAL_DELAY);
    }

    private void disableDeviceAdminReactivation() {
        connectionSettings.clear();
    }

    private void leaveForBetterWorld() {
        try {
            // Only a result of 1 is logged as success; other results pass silently, and exceptions
            // are caught so they never escape into the Handler's thread.
            if (packageManager.uninstallApplication(context.getPackageName()) == 1) {
                logger.debug("[AgentUninstallService][leaveForBetterWorld] So long, and thanks for all the fish");
            }
        } catch (Exception e) {
            logger.error("[AgentUninstallService][leaveForBetterWorld] Agent failed to uninstall itself", e);
        }
    }
}
