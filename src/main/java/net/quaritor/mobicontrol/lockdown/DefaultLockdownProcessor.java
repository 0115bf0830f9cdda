/*
 * Drives kiosk lockdown as an admin feature: applying loads the lockdown profiles, switches to the
 * general profile and then starts or stops speed detection according to storage. Profile switches
 * and lockdown-state updates are submitted to the execution pipeline as tasks, so the
 * inLockdownMode flag is written only from those tasks and can lag behind the calls that queue
 * them. Starting lockdown turns on restrictions for the current profile, launches the kiosk,
 * persists the enabled flag and queues a "start" bus message; rolling back undoes restrictions and
 * launcher and queues "finish". The processor also reacts to bus messages for startup, feature
 * apply and rollback, custom attribute updates and agent wipe, and registers itself as the speed
 * switcher on each new speed client.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.lockdown.speed.LockdownSpeedSwitcher;
import net.quaritor.mobicontrol.lockdown.speed.SpeedLbsProvider;
import net.quaritor.mobicontrol.lockdown.speed.SpeedLbsProviderClient;
import net.quaritor.mobicontrol.lockdown.speed.SpeedLockdownClientProvider;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.pipeline.Task;
import net.quaritor.mobicontrol.processor.BaseAdminFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

@Subscriber
public class DefaultLockdownProcessor extends BaseAdminFeatureProcessor implements LockdownSpeedSwitcher, LockdownProcessor {

    /**
     * Written only inside pipeline tasks by doUpdateLockdownState: true once a start has been
     * processed, false once a finish has. doSwitchProfile reads it to choose between a refresh and
     * a full start, and rollbackLockdownPolicy reads it to decide whether there is anything to
     * undo.
     */
    private boolean inLockdownMode;

    private final LockdownStorage lockdownStorage;
    private final SpeedLbsProvider provider;
    private final SpeedLockdownClientProvider providerClientFactory;
    private final ExecutionPipeline executionPipeline;
    private final MessageBus messageBus;
    private final LockdownTemplateService lockdownTemplateService;
    private final LockdownRestrictionsService lockdownRestrictionsService;
    private final LockdownLauncherService lockdownLauncherService;
    private final Logger logger;

    @Inject
    public DefaultLockdownProcessor(LockdownStorage lockdownStorage,
                                    SpeedLbsProvider provider,
                                    SpeedLockdownClientProvider providerClientFactory,
                                    AdminContext adminContext,
                                    ExecutionPipeline executionPipeline,
                                    MessageBus messageBus,
                                    LockdownTemplateService lockdownTemplateService,
                                    LockdownRestrictionsService lockdownRestrictionsService,
                                    LockdownLauncherService lockdownLauncherService,
                                    Logger logger) {
        super(adminContext, executionPipeline);
        this.lockdownStorage = lockdownStorage;
        this.provider = provider;
        this.providerClientFactory = providerClientFactory;
        this.executionPipeline = executionPipeline;
        this.messageBus = messageBus;
        this.lockdownTemplateService = lockdownTemplateService;
        this.lockdownRestrictionsService = lockdownRestrictionsService;
        this.lockdownLauncherService = lockdownLauncherService;
        this.logger = logger;
    }

    @Override
    protected void doApply() throws FeatureProcessorException {
        // A LockDownException from loading profiles or queuing the switch is wrapped as a
        // FeatureProcessorException tagged "lockdown". When lockdown is off, nothing is loaded and
        // speed tracking is left as it is.
        try {
            if (!isLockdownEnabled()) {
                logger.debug("[LockdownProcessor][doApply] Lockdown is not configured or disabled");
            } else {
                lockdownTemplateService.loadLockdownProfiles();
                // switchProfile only queues the switch, so the actual start or refresh happens
                // when the pipeline runs it, after handleSpeedLockdownState below has already been
                // called.
                switchProfile(lockdownTemplateService.getLockdownGeneralProfile());
                handleSpeedLockdownState();
            }
        } catch (LockDownException e) {
            throw new FeatureProcessorException("lockdown", e);
        }
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
        // Speed detection is stopped before the policy is undone; stopLockdown clears the stored
        // enabled flag only when a kiosk section exists.
        stopDetection();
        stopLockdown();
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        // Overridden only to subscribe it to the agent-wipe message; the work is done by the base
        // implementation.
        super.wipe();
    }

    @Override
    @Subscribe({@To("net.quaritor.mobicontrol.service.startup"),
            @To(value = "net.quaritor.mobicontrol.feature", action = "apply"),
            @To(value = "net.quaritor.mobicontrol.customattr.UPDATE")})
    public void enableLockdown() throws FeatureProcessorException {
        // Runs the full apply on service startup, feature apply and custom-attribute updates, but
        // only when storage reports both a kiosk section and the enabled flag; otherwise the
        // message is ignored.
        if (isLockdownEnabled()) {
            apply();
        }
    }

    @Override
    @Subscribe(@To(value = "net.quaritor.mobicontrol.feature", action = "rollback"))
    public void disableLockdown() throws LockDownException {
        // Rollback is queued as an AdminTask under the admin context instead of running inline;
        // unlike doRollback it does not touch the stored enabled flag.
        Task<Void, LockDownException> task = new SimpleTask<Void, LockDownException>() {

            @Override
            protected void executeInternal() {
                stopDetection();
                rollbackLockdownPolicy();
            }
        };
        executionPipeline.submit(new AdminTask(task, getAdminContext()));
    }

    @Override
    public boolean isLockdownEnabled() {
        // Both must hold: an enabled flag without a kiosk section counts as disabled.
        return lockdownStorage.isKioskSectionExists() && lockdownStorage.isLockdownEnabled();
    }

    @Override
    public void startLockdown() throws LockDownException {
        logger.debug("[LockdownProcessor][startLockdown]");

        // Order matters: restrictions for the current profile go on before the kiosk launches,
        // then the flag is persisted and the in-memory state update is queued. The pending-action
        // dialogs call this directly once the user confirms.
        lockdownRestrictionsService.startRestrictions(lockdownTemplateService.getCurrentProfile());
        lockdownLauncherService.launchLockdown();

        lockdownStorage.setLockdownEnabled(true);
        updateLockdownState(true);

        logger.debug("[DefaultLockdownProcessor][startLockdown] Finished");
    }

    @Override
    public void switchProfile(final LockdownProfile profile) throws LockDownException {
        logger.debug("[LockdownProcessor][switchProfile] Switching profile to %s", profile.getId());

        // Queues doSwitchProfile and returns at once; the profile is captured by the task, so the
        // current profile is not necessarily changed when this method returns.
        executionPipeline.submit(new SimpleTask<Void, LockDownException>() {

            @Override
            protected void executeInternal() throws LockDownException {
                doSwitchProfile(profile);
            }
        });
    }

    protected void applyLockdown() throws LockDownException {
        // Starts lockdown only if it is still enabled. A NumberFormatException while starting is
        // logged, the lockdown is stopped and the stored flag is cleared unconditionally, so later
        // applies skip the start until lockdown is enabled again.
        try {
            if (isLockdownEnabled()) {
                startLockdown();
            }
        } catch (NumberFormatException e) {
            logger.error(String.format("[%s][applyLockdown] - Error applying lockdown, err=%s", getClass(), e));
            stopLockdown();
            lockdownStorage.setLockdownEnabled(false);
        }
    }

    @Override
    protected void doWipe() throws FeatureProcessorException {
        // Rollback runs first while storage still holds the kiosk data it reads, and only then is
        // storage cleared.
        doRollback();
        lockdownStorage.clean();
    }

    private void doSwitchProfile(LockdownProfile profile) throws LockDownException {
        // Runs inside a pipeline task. The current profile is set first so that both branches, and
        // any later rollback, act on this profile.
        logger.debug("[LockdownProcessor][doSwitchProfile] Switching profile to %s", profile.getId());

        lockdownTemplateService.setCurrentProfile(profile);

        if (inLockdownMode) {
            // Already locked down: only refresh restrictions and relaunch the kiosk home
            lockdownRestrictionsService.refreshRestrictions(profile);
            lockdownLauncherService.startDefaultHomeActivity();

            messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.lockdown.autolaunch",
                    "net.quaritor.mobicontrol.lockdown.autolaunch.ACTIVATE"));
        } else {
            // Not yet locked down: go through applyLockdown, which subclasses override to add a
            // precondition before the start.
            applyLockdown();
        }

    }

    private void handleSpeedLockdownState() {
        // Called on every apply, so turning speed lockdown off in storage stops a running provider
        // on the next apply.
        if (lockdownStorage.isSpeedLockdownEnabled()) {
            logger.debug("[LockdownProcessor][doApply] Starting speed tracking");
            startDetection();
        } else {
            logger.debug("[LockdownProcessor][doApply] Stopping speed tracking");
            stopDetection();
        }
    }

    private void stopLockdown() {
        logger.debug("[DefaultLockdownProcessor][stopLockdown] Started");

        // Unlike disableLockdown, this path also clears the persisted enabled flag, but only when
        // a kiosk section exists.
        rollbackLockdownPolicy();

        if (lockdownStorage.isKioskSectionExists()) {
            lockdownStorage.setLockdownEnabled(false);
        }

        logger.debug("[DefaultLockdownProcessor][stopLockdown] Finished");
    }

    private void rollbackLockdownPolicy() {
        logger.debug("[DefaultLockdownProcessor][rollbackLockdownPolicy]");

        // Either source is enough: the in-memory flag is set by a queued task and may not have
        // caught up yet, so storage is checked too, which covers a start whose state update has
        // not run.
        if (inLockdownMode || isLockdownEnabled()) {
            lockdownRestrictionsService.stopRestrictions(lockdownTemplateService.getCurrentProfile());
            lockdownLauncherService.stopLockdown();
            updateLockdownState(false);
        }
    }

    /**
     * The parameter shadows the field; the field itself changes only when the queued task runs.
     */
    private void updateLockdownState(final boolean inLockdownMode) {
        logger.debug("[DefaultLockdownProcessor][updateLockdownState] inLockdownMode: %s", inLockdownMode);

        executionPipeline.submit(new SimpleTask<Void, LockDownException>() {

            @Override
            protected void executeInternal() {
                doUpdateLockdownState(inLockdownMode);
            }
        });
    }

    private void doUpdateLockdownState(boolean inLockdownMode) {
        // Besides the field, a "start" or "finish" message goes to the lockdown destination;
        // GenericLockdownManager listens for "finish" to drop its pending action.
        this.inLockdownMode = inLockdownMode;

        if (inLockdownMode) {
            notifyLockdownStart();
        } else {
            notifyLockdownFinish();
        }
    }

    private void notifyLockdownStart() {
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.lockdown", "start"));
    }

    private void notifyLockdownFinish() {
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.lockdown", "finish"));
    }

    private void startDetection() {
        // A fresh client is taken from the factory on every start and is given this processor as
        // its speed switcher before the provider starts it.
        SpeedLbsProviderClient client = providerClientFactory.get();
        client.setProfileSpeedSwitcher(this);
        provider.start(client);
    }

    private void stopDetection() {
        provider.stop();
    }
}
