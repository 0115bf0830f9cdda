/*
 * Turns a set of blocked packages into a running or stopped polling job. A non-empty set
 * configures the blacklist handler and gives a new PollActivitiesTask to ScheduledTaskHelper,
 * which runs it every 333 ms and pauses it while the screen is off. An empty set disables the
 * handler and kills the schedule. reset is the same as applying two empty lists.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;
import java.util.Collections;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Starts running polling for blacklist.
 *
 * Start polling only when we have applications to block,
 * and stop to apply when we have no blocklisted applications.
 */

public class TimerPollingBlacklistManager implements PollingBlacklistManager {
    /**
     * ScheduledTaskHelper uses scheduleWithFixedDelay, so the 333 ms count from the end of one run
     * to the start of the next. Three runs a second holds only while each run is short.
     */
    private final static int POLL_PERIOD_MILLIS = 333; /*3 times a second*/

    private final Context context;
    private final ActivityManager activityManager;
    private final BlacklistHandler blacklistChecker;
    private final Logger logger;
    private final ScheduledTaskHelper scheduledTaskHelper;

    @Inject
    public TimerPollingBlacklistManager(@NotNull Context context, @NotNull BlacklistHandler blacklistChecker,
                                        @NotNull ScheduledTaskHelper scheduledTaskHelper,
                                        @NotNull Logger logger) {
        this.context = context;
        this.scheduledTaskHelper = scheduledTaskHelper;
        this.logger = logger;
        this.blacklistChecker = blacklistChecker;
        // Looked up once here and shared by every task that start creates.
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public synchronized void applyBlacklistSettings(final Collection<String> packages, final Collection<String> lockdownActivities) {
        // An empty package list is the only stop condition, and lockdownActivities is then
        // ignored. A non-empty list always reschedules, even if it equals the current one.
        if (packages.isEmpty()) {
            logger.debug("[TimerPollingBlacklistManager][applyBlacklistSettings] stopped");
            stop();
        } else {
            logger.debug("[TimerPollingBlacklistManager][applyBlacklistSettings] started");
            start(packages, lockdownActivities);
        }
    }

    /**
     * The handler is set up before scheduling because the first run starts with zero delay.
     * scheduleTask cancels any earlier task without interrupting it and then schedules this new
     * one.
     */
    private void start(Collection<String> packages, Collection<String> lockdownActivities) {
        blacklistChecker.setEnabled(true);
        blacklistChecker.setBlacklist(packages);
        blacklistChecker.setAllowedLockdownActivities(lockdownActivities);

        Runnable task = new PollActivitiesTask(context, activityManager, blacklistChecker, setupHomeIntent(), logger);

        scheduledTaskHelper.scheduleTask(task, POLL_PERIOD_MILLIS);
    }

    /**
     * The handler is disabled before killTask. killTask also unregisters the screen on/off
     * receiver, so the next start registers a new one.
     */
    private synchronized void stop() {
        blacklistChecker.setEnabled(false);
        scheduledTaskHelper.killTask();
    }

    @Override
    public void reset() {
        // Goes through the synchronized apply path, which takes the stop branch because the list
        // is empty.
        applyBlacklistSettings(Collections.<String>emptyList(), Collections.<String>emptyList());
    }


    /**
     * Builds the home-screen launch intent given to each task. setFlags replaces any existing
     * flags, and addFlags then adds MULTIPLE_TASK to NEW_TASK.
     */
    private static Intent setupHomeIntent() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        return intent;
    }
}
