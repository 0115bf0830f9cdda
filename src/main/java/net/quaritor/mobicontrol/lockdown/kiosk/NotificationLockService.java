/*
 * Keeps the notification bar collapsed by having a scheduled task repeatedly ask the lockdown
 * notification manager to collapse it. A start request first tries one direct collapse and
 * schedules the task only if that succeeds. A stop request kills the task and clears the stored
 * handle. Both public methods are synchronized on the same instance, so they never interleave
 * around the shared task field.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ScheduledTaskHelper;
import net.quaritor.mobicontrol.lockdown.LockdownNotificationManager;
import net.quaritor.mobicontrol.logging.Logger;

public class NotificationLockService {
    private static final int POLL_PERIOD_MILLIS = 100;

    private final LockdownNotificationManager notificationManager;
    private final ScheduledTaskHelper taskHelper;
    private final Logger logger;
    /**
     * Handle of the scheduled collapse task; absent means none is running. While it is present,
     * further start requests only log and return.
     */
    private Optional<? extends Runnable> task;

    @Inject
    public NotificationLockService(final LockdownNotificationManager notificationManager,
                                   final ScheduledTaskHelper taskHelper,
                                   final Logger logger) {
        this.notificationManager = notificationManager;
        this.taskHelper = taskHelper;
        this.logger = logger;
        this.task = Optional.absent();
    }

    public synchronized void collapseNotificationBar() {
        if (task.isPresent()) {
            logger.debug("Collapse notification panel service already running - leaving");
        } else if (isAbleToCollapseNotificationBar()) {
            // The runnable does nothing but call the manager again, so each run re-collapses the
            // bar whatever opened it.
            task = Optional.of(new Runnable() {
                @Override
                public void run() {
                    notificationManager.collapseNotificationBar();
                }
            });
            // The runnable is handed to the task helper with the 100 ms constant, so the bar is
            // collapsed again at that rate until uncollapseNotificationBar kills the task.
            taskHelper.scheduleTask(task.get(), POLL_PERIOD_MILLIS);
            logger.debug("Collapse notification panel service started");
        }
    }

    /**
     * Probes the device with one real collapse: any exception is logged and yields false, so no
     * task is scheduled. On success the bar is already collapsed before the first scheduled run.
     */
    private boolean isAbleToCollapseNotificationBar() {
        boolean result = true;
        try {
            notificationManager.collapseNotificationBar();
        } catch (final Exception e) {
            logger.error("Collapse notification panel service cannot run on this device", e);
            result = false;
        }
        return result;
    }

    public synchronized void uncollapseNotificationBar() {
        // killTask takes no task argument and stops whatever the helper runs; resetting the field
        // afterwards lets the next collapse request start a fresh task.
        taskHelper.killTask();
        task = Optional.absent();
        logger.debug("Collapse notification panel service stopped");
    }
}
