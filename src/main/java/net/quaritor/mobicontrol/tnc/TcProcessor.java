/*
 * Applies the terms-and-conditions policy from the state kept in TcStorage, handing the work for
 * apply and wipe to the execution pipeline so that it runs later as a task, not on the calling
 * thread. apply either removes the notification or shows it together with a dialog, depending on
 * the stored state. Message bus subscriptions call wipe when the agent is wiped and
 * updateAgentTcState when the device configuration is ready. updateAgentTcState asks for device
 * admin activation once the terms are accepted or absent.
 */
package net.quaritor.mobicontrol.tnc;

import javax.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminNotificationManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

/**
 * Implementation of feature processor to apply terms and condition policy.
 */
@Subscriber
public class TcProcessor implements FeatureProcessor {
    /**
     * Every collaborator is injected through the constructor and never reassigned.
     */
    private final TcStorage storage;
    private final TcManager manager;
    private final Logger logger;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final AdminNotificationManager adminNotificationManager;
    private final ExecutionPipeline executionPipeline;

    /**
     * Instantiates TcProcessor instance.
     *
     * @param storage                    the TC storage
     * @param manager                    the TC manager
     * @param logger                     the logger
     * @param deviceAdministrationManager the DeviceAdministrator manager
     * @param adminNotificationManager   the admin notification manager to prompt user for activation.
     * @param executionPipeline          the execution pipeline to submit the task of applying TC
     */
    @Inject
    public TcProcessor(final TcStorage storage, final TcManager manager, final Logger logger,
                       final DeviceAdministrationManager deviceAdministrationManager,
                       final AdminNotificationManager adminNotificationManager,
                       final ExecutionPipeline executionPipeline) {
        this.storage = storage;
        this.manager = manager;
        this.logger = logger;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.adminNotificationManager = adminNotificationManager;
        this.executionPipeline = executionPipeline;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        // apply returns as soon as the task is queued, so no notification or dialog has changed
        // yet when it returns.
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // For NO_TC the pending notification is removed, and the removed dialog shows only
                // if TC_VISIBLE was stored as true, since an unset value reads as false.
                if (storage.getState() == TcState.NO_TC) {
                    manager.removeTcNotification();

                    if (storage.isTcVisible()) {
                        manager.showTcRemovedDialog();
                    }
                } else {
                    manager.showTcNotification();
                    // The state is read from storage again here, and a permissive state only gets
                    // the notification, with no dialog.
                    final TcState state = storage.getState();

                    if (!state.isPermissive()) {
                        // false means the dialog is not forced when the main activity is not
                        // visible.
                        manager.showDialog(false);
                    }
                }
            }
        });
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // getClass() here returns the anonymous task class, not TcProcessor.
                logger.debug("[%s][wipe] - begin", getClass());
                // cleanup deletes every TC key, so a later getState falls back to the stored value
                // 0 and isTcStateNull returns true.
                storage.cleanup();
                logger.debug("[%s][wipe] - end", getClass());
            }
        });
    }

    @Override
    public void rollback() throws FeatureProcessorException {
        // no op for rollback
    }

    @Subscribe(@To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void updateAgentTcState() {
        logger.debug("[TcProcessor][updateAgentTcState] - begin");

        // If admin is already active, nothing is added; otherwise the activation notification is
        // queued.
        if (shouldUpdateAgentState()) {
            logger.debug("[TcProcessor][updateAgentTcState] - updating agent state, agent is admin:%s", deviceAdministrationManager.isAdminActive());

            if (!deviceAdministrationManager.isAdminActive()) {
                adminNotificationManager.addNotification();
            }
        }

        logger.debug("[TcProcessor][updateAgentTcState] - end");
    }

    /**
     * A missing TC state key gives false at the first check, before the agent state or acceptance
     * is read. BEFORE_TC_STATUS_KNOWN is also what getAgentTcState returns when no usable value is
     * stored. So the result is true only when the state key is present, the agent state has moved
     * past that default, and the state is ACCEPTED or NO_TC.
     */
    private boolean shouldUpdateAgentState() {
        return !storage.isTcStateNull() && storage.getAgentTcState() != AgentTcState.BEFORE_TC_STATUS_KNOWN && storage.isTcAccepted();
    }

    /**
     * Show TC dialog.
     *
     * @param isShowIfMainActivityNotVisible boolean flag to show dialog if main activity is not visible.
     */
    public void showDialog(final boolean isShowIfMainActivityNotVisible) {
        // TcPendingActionFragment calls this with true, while apply goes to the manager directly
        // with false.
        manager.showDialog(isShowIfMainActivityNotVisible);
    }
}
