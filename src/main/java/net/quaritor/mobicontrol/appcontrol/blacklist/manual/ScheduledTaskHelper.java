package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.common.base.Optional;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BroadcastReceiverActionHelper;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Runs one repeating task and stops it while the screen is off. States go from DISABLED to
 * RUNNING, then between RUNNING and PAUSED. killTask returns to DISABLED from any state.
 */
public class ScheduledTaskHelper {
    private static final String PAUSE_INTENT = Intent.ACTION_SCREEN_OFF;
    private static final String RESUME_INTENT = Intent.ACTION_SCREEN_ON;

    private final ScheduledExecutorService executorService;
    private final BroadcastReceiverActionHelper broadcastReceiverHelper;
    private final Logger logger;
    private Optional<? extends ScheduledFuture<?>> scheduledFuture;
    private int pollPeriod;
    private Runnable task;
    private TaskState state;

    @Inject
    public ScheduledTaskHelper(
            @NotNull ScheduledExecutorService executorService,
            @NotNull Context context,
            @NotNull Logger logger) {
        this.executorService = executorService;
        this.logger = logger;
        this.broadcastReceiverHelper = new BroadcastReceiverActionHelper(context);

        scheduledFuture = Optional.absent();
        state = TaskState.DISABLED;
    }

    /**
     * Kills the schedule and unregisters the receiver
     */
    public synchronized void killTask() {
        logger.debug("[ScheduledTaskWrapper][killTask] disabling scheduled task: %s", task);
        disableTask();
        broadcastReceiverHelper.unregisterBroadcastReceiver();
        state = TaskState.DISABLED;
    }

    /**
     * Pauses the schedule
     */
    public synchronized void pause() {
        if (state == TaskState.RUNNING) {
            logger.debug("[ScheduledTaskWrapper][pause] pausing scheduled task: %s", task);
            // The receiver stays registered while paused, so screen-on can still resume the task.
            disableTask();
            state = TaskState.PAUSED;
        }
    }

    /**
     * Resumes the schedule
     */
    public synchronized void resume() {
        if (state == TaskState.PAUSED) {
            logger.debug("[ScheduledTaskWrapper][resume] resuming scheduled task: %s", task);
            // Reuses the stored task and period. State is PAUSED here, not DISABLED, so no second
            // receiver is registered.
            scheduleTask(task, pollPeriod);
        }
    }

    /**
     * Supplies the wrapper with a task and the period in Milliseconds between repetitions
     *
     * @param task       Runnable task to run
     * @param pollPeriod period in milliseconds between task repetitions
     */
    public synchronized void scheduleTask(Runnable task, int pollPeriod) {
        logger.debug("[ScheduledTaskWrapper][scheduleTask] scheduling task: %s - poll period: %d", task, pollPeriod);
        this.task = task;
        this.pollPeriod = pollPeriod;

        // The screen receiver is registered only when leaving DISABLED. A reschedule while RUNNING
        // or PAUSED cancels the old future instead, so one receiver and one future exist at a
        // time.
        if (state == TaskState.DISABLED) {
            createBroadcastReceiverWithIntentFilters();
        } else {
            disableTask();
        }

        // With a zero initial delay the task runs at once. With a fixed delay, each run starts
        // pollPeriod ms after the previous run ends, so a slow run delays later runs instead of
        // overlapping them.
        scheduledFuture = Optional.of(executorService.scheduleWithFixedDelay(task, 0, pollPeriod, TimeUnit.MILLISECONDS));
        state = TaskState.RUNNING;
    }

    /**
     * Processes incoming intent, where we specifically listen to Screen ON and Screen OFF intents
     *
     * @param intent intent for processing
     */
    public synchronized void processIntent(Intent intent) {
        // Actions other than screen off and screen on are ignored.
        if (intent.getAction().equals(PAUSE_INTENT)) {
            pause();
        } else if (intent.getAction().equals(RESUME_INTENT)) {
            resume();
        }
    }

    /**
     * Attempts to disable the current task
     */
    private synchronized void disableTask() {

        if (scheduledFuture.isPresent()) {
            // cancel(false) lets a run already in progress finish and drops only the later runs.
            scheduledFuture.get().cancel(false);
        }
    }

    /**
     * Created the BroadcastReceiver + filter object which is passed to broadcastReceiverHelper for registration
     */
    private void createBroadcastReceiverWithIntentFilters() {
        IntentFilter filters = new IntentFilter(RESUME_INTENT);
        filters.addAction(PAUSE_INTENT);

        BlacklistActivityReceiver receiver = new BlacklistActivityReceiver(this);
        broadcastReceiverHelper.registerBroadcastReceiverWithIntentFilters(receiver, filters);
    }

    /**
     * State of the current task
     */
    private enum TaskState {
        DISABLED,
        RUNNING,
        PAUSED
    }
}
