/*
 * Starts and stops lockdown by handing the work to the execution pipeline instead of doing it in
 * the calling method. launchLockdown and stopLockdown each submit a SimpleTask whose body calls
 * the matching private do-method, so the actual steps and any LockDownException they raise happen
 * inside the pipeline task. Starting enables the lockdown activities, starts the lockdown activity
 * and then posts the auto-launch activation message. Stopping disables those activities and starts
 * the agent activity.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.RunOnPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

public class LockdownLauncherService {
    private final LockdownManager lockdownManager;
    private final ExecutionPipeline executionPipeline;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
	public LockdownLauncherService(@NotNull final LockdownManager lockdownManager,
                                   @NotNull final ExecutionPipeline executionPipeline,
                                   @NotNull final MessageBus messageBus,
                                   @NotNull final Logger logger) {
		this.lockdownManager = lockdownManager;
		this.executionPipeline = executionPipeline;
        this.messageBus = messageBus;
        this.logger = logger;
	}

    /**
     * Start lockdown.
     *
     * @throws LockDownException
     */
    @RunOnPipeline
    public void launchLockdown() throws LockDownException {
        logger.debug("[LockdownLauncherService][launchLockdown]");

        // The lockdown steps are wrapped in a pipeline task; this method itself only submits it.
        executionPipeline.submit(new SimpleTask<Void, LockDownException>() {
            @Override
            protected void executeInternal() throws LockDownException {
                doLaunchLockdown();
            }
        });
    }

    private void doLaunchLockdown() throws LockDownException {
        logger.debug("[LockdownLauncherService][doLaunchLockdown] begin");

        // Activities are enabled before the lockdown activity is started. If startLockdownActivity
        // throws, the auto-launch message below is never sent.
        enableLockdownActivities();

        lockdownManager.startLockdownActivity();

        enableAutoLaunchFlag();

        logger.debug("[LockdownLauncherService][doLaunchLockdown] finished");
	}

    void enableLockdownActivities() {
        lockdownManager.enableLockdownActivities();
    }

	/**
	 * Stop lockdown.
	 */
    @RunOnPipeline
	public void stopLockdown() {
		logger.debug("[LockdownLauncherService][stopLockdown]");

        executionPipeline.submit(new SimpleTask<Void, LockDownException>() {
            @Override
            protected void executeInternal() throws LockDownException {
                doStopLockdown();
            }
        });
    }

    private void doStopLockdown() {
        logger.debug("[LockdownLauncherService][doStopLockdown] begin");

        // Lockdown activities are disabled first, and only then is the agent activity started.
        lockdownManager.disableLockdownActivities();

        lockdownManager.startAgentActivity();

        logger.debug("[LockdownLauncherService][doStopLockdown] finished");
    }

    void startDefaultHomeActivity() {
        lockdownManager.startDefaultHomeActivity();
    }

    /**
     * Sent through the message bus's silent send to destination LOCKDOWN_AUTOLAUNCH with action
     * LOCKDOWN_AUTOLAUNCH_ACTIVATE. It is reached only after the lockdown activity started without
     * an exception.
     */
    private void enableAutoLaunchFlag() {
        messageBus.sendMessageSilently(Message.forDestinationAndAction(
                LockdownMessages.LOCKDOWN_AUTOLAUNCH, LockdownMessages.LOCKDOWN_AUTOLAUNCH_ACTIVATE));
    }

}
