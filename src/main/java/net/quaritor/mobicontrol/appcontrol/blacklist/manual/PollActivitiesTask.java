/*
 * Runnable that checks which activity is in front and, if the block checker rejects it, starts the
 * injected home intent to take the screen away from it. It does nothing when the activity manager
 * reports no running task, and it keeps no state between runs.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

class PollActivitiesTask implements Runnable {
    private final ActivityManager activityManager;
    private final Context context;
    private final ApplicationBlockChecker applicationBlockChecker;
    private final Logger logger;
    private final Intent homeIntent;

    PollActivitiesTask(@NotNull final Context context,
                       @NotNull final ActivityManager activityManager,
                       @NotNull final ApplicationBlockChecker applicationBlockChecker,
                       @NotNull final Intent homeIntent,
                       @NotNull final Logger logger) {
        this.activityManager = activityManager;
        this.context = context;
        this.applicationBlockChecker = applicationBlockChecker;
        this.logger = logger;
        this.homeIntent = homeIntent;
    }

    @Override
    public void run() {
        // Asking for one task returns at most the most recent one, whose top activity is the one
        // on screen; the list may be null or empty.
        final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (runningTasks != null && !runningTasks.isEmpty()) {
            final ActivityManager.RunningTaskInfo taskInfoForVisibleActivity = runningTasks.get(0);
            processTask(taskInfoForVisibleActivity);
        }
    }

    private void processTask(ActivityManager.RunningTaskInfo taskInfoForVisibleActivity) {
        final ComponentName topActivity = taskInfoForVisibleActivity.topActivity;
        if (applicationBlockChecker.isBlocked(topActivity)) {
            logger.debug("[PollActivitiesTimerTask][run] blocked: %s", topActivity);
            // Launching home is the only enforcement here; the blocked app is not stopped.
            context.startActivity(homeIntent);
        }
    }
}
