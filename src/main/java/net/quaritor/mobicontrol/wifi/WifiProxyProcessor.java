/*
 * Queues Wi-Fi proxy updates and reconnects on the execution pipeline, each wrapped in an
 * AdminTask built with the injected admin context. apply passes the access point id and proxy
 * settings to WifiProxyManager.updateProxy. Depending on its boolean result, it then posts either
 * an INFO message with the host and port or a WARN message naming the access point. reconnect only
 * calls WifiProxyManager.reconnect. Both methods return as soon as the task is queued.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.pipeline.Task;

import org.jetbrains.annotations.NotNull;

public class WifiProxyProcessor {

    private final WifiProxyManager wifiProxyManager;

    private final ExecutionPipeline executionPipeline;

    private final AdminContext adminContext;

    private final Context context;

    private final Logger logger;

    private final MessageBus messageBus;


    @Inject
    public WifiProxyProcessor(@NotNull final WifiProxyManager wifiProxyManager,
                              @NotNull final AdminContext adminContext,
                              @NotNull final ExecutionPipeline executionPipeline,
                              @NotNull final Context context,
                              @NotNull final Logger logger,
                              @NotNull final MessageBus messageBus) {
        this.wifiProxyManager = wifiProxyManager;
        this.executionPipeline = executionPipeline;
        this.adminContext = adminContext;
        this.context = context;
        this.logger = logger;
        this.messageBus = messageBus;

    }


    /**
     * The begin and end logs here bracket only the submission; the doApply logs inside the task
     * mark the actual update, which happens later on the pipeline.
     */
    public void apply(final String accessPointId, final ProxySettings proxySettings) {
        logger.debug("[WifiProxyProcessor][apply] - begin - proxySettings: %s", proxySettings);

        final Task<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {

            @Override
            protected void executeInternal() throws MobiControlException {
                logger.debug("[WifiProxyProcessor][doApply] - begin");
                // A false result from updateProxy produces only a WARN bus message; no exception
                // is thrown, so executeInternal still returns normally.
                if (wifiProxyManager.updateProxy(accessPointId, proxySettings)) {
                    // send to monitor the proxy setting for accesspoint quick review
                    String message = context.getString(R.string.wifi_proxy_configuration_successful,
                            accessPointId,
                            proxySettings.getHost(),
                            proxySettings.getPort());
                    messageBus.sendMessageAsync(DsMessage.make(message, McEvent.CUSTOM_MESSAGE, LogLevel.INFO));
                } else {
                    // send a warning error message
                    String message = context.getString(R.string.wifi_proxy_configuration_failed, accessPointId);
                    messageBus.sendMessageAsync(DsMessage.make(message, McEvent.CUSTOM_MESSAGE, LogLevel.WARN));
                }
                logger.debug("[WifiProxyProcessor][doApply] - end");
            }
        };
        // The inner task is not submitted directly; it runs through an AdminTask built with
        // adminContext.
        executionPipeline.submit(new AdminTask(task, adminContext));
        logger.debug("[WifiProxyProcessor][apply] - end");
    }

    /**
     * Queues the reconnect the same way as apply, with no result check and no bus message.
     */
    public void reconnect() {
        logger.debug("[WifiProxyProcessor][reconnect] - begin");
        final Task<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {

            @Override
            protected void executeInternal() throws MobiControlException {
                wifiProxyManager.reconnect();
            }
        };
        executionPipeline.submit(new AdminTask(task, adminContext));
        logger.debug("[WifiProxyProcessor][reconnect] - end");
    }

}
