/*
 * Broadcast receiver bound to one schedule: each delivered alarm calls the listener and then asks
 * the Scheduler to set the next alarm, while removal is passed on to the listener.
 */
package net.quaritor.mobicontrol.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

class ScheduleReceiver extends BroadcastReceiver {
    private final Scheduler scheduler;
    private final Schedule schedule;
    private final ScheduleListener listener;
    private final Logger logger;

    /**
     * @param schedule  to be scheduled, not null
     * @param listener  not null
     * @param scheduler scheduler, not null
     * @param logger    not null
     */
    ScheduleReceiver(@NotNull final Schedule schedule,
                     @NotNull final ScheduleListener listener,
                     @NotNull final Scheduler scheduler,
                     @NotNull final Logger logger) {

        this.scheduler = scheduler;
        this.schedule = schedule;
        this.listener = listener;
        this.logger = logger;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("[Schedule][onReceive] - begin - scheduleId: '%s'", schedule.getId());

        // The listener runs first; if a listener called on this thread removes the schedule, the
        // exists check below keeps a new alarm from being set.
        listener.onSchedule();

        if (scheduler.exists(schedule.getId())) {
            scheduler.scheduleNext(schedule);
        }

        logger.debug("[Schedule][onReceive] - end begin - scheduleId: '%s'", schedule.getId());
    }

    /**
     * Scheduler.remove calls this after it unregisters the receiver.
     */
    public void onRemove() {
        listener.onRemove();
    }
}
