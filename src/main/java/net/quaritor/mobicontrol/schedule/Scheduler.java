package net.quaritor.mobicontrol.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.PatternMatcher;

import com.google.inject.Inject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.DateTimeUtils;

import org.jetbrains.annotations.NotNull;

/**
 *
 * Scheduler. Schedule additional tasks. Works over {@link AlarmManager}.
 *
 * {@link IntervalSchedule} provides simple interval based schedule.
 */
public class Scheduler {
    public static final String ACTION = "net.quaritor.mobicontrol.schedule.ACTION";
    public static final String PERMISSION_RECEIVE_ALARMS = "net.quaritor.mobicontrol.permission.RECEIVE_ALARMS";

    /**
     * Both maps are keyed by schedule id and updated together under this object's lock.
     */
    private final Map<String, ScheduleReceiver> scheduleReceivers = new HashMap<String, ScheduleReceiver>();
    private final Map<String, PendingIntent> pendingIntents = new HashMap<String, PendingIntent>();
    private final Logger logger;
    private final Context context;
    private final AlarmManager alarmManager;
    private final TimeService timeService;
    private final Executor executor;

    /**
     * Creates instance of {@link Scheduler}
     *
     * @param context      application context, not null
     * @param alarmManager alarm manager, not null
     * @param timeService  time service, not null
     * @param executor     - executor service, not null
     * @param logger       logger, not null
     */
    @Inject
    public Scheduler(@NotNull final Context context,
                     @NotNull final AlarmManager alarmManager,
                     @NotNull final TimeService timeService,
                     @NotNull final Executor executor,
                     @NotNull final Logger logger) {
        this.logger = logger;
        this.context = context;
        this.alarmManager = alarmManager;
        this.timeService = timeService;
        this.executor = executor;
    }

    /**
     * Adds asynchronous schedule.
     *
     * @param schedule schedule to process, not null
     * @param listener schedule listener, not null
     */
    public synchronized void addAsync(@NotNull final Schedule schedule,
                                      @NotNull final ScheduleListener listener) {
        // Safe sits inside Async, so exceptions are caught and logged on the executor thread
        // instead of escaping into the executor.
        addInternal(schedule, new AsyncScheduleListener(executor, new SafeScheduleListener(listener, logger)));
    }

    /**
     * Adds new synchronous schedule. Note, schedule listener will be invoked on the same thread that initiates event
     *
     * @param schedule schedule to process, not null
     * @param listener schedule listener, not null
     */
    public synchronized void add(@NotNull final Schedule schedule,
                                 @NotNull final ScheduleListener listener) {
        addInternal(schedule, new SafeScheduleListener(listener, logger));
    }

    /**
     * Removes existing schedule. Does nothing if schedule doesn't exists.
     *
     * @param id - schedule id, not empty or null
     */
    public synchronized void remove(@NotNull final String id) {
        logger.debug("[Schedule][remove] - remove schedule for [%s]", id);

        // Cancels the pending alarm before unregistering the receiver. The old listener's onRemove
        // runs last. An unknown id leaves both maps untouched.
        PendingIntent pi = pendingIntents.remove(id);
        if (pi != null) {
            alarmManager.cancel(pi);
        }

        ScheduleReceiver scheduleReceiver = scheduleReceivers.remove(id);
        if (scheduleReceiver != null) {
            context.unregisterReceiver(scheduleReceiver);
            scheduleReceiver.onRemove();
        }
    }

    /**
     * Checks whether schedule with given id exists or not.
     *
     * @param scheduleId schedule id.
     * @return {@code true} if schedule with passed id exists, {@code false} otherwise.
     */
    public synchronized boolean exists(final String scheduleId) {
        return scheduleReceivers.get(scheduleId) != null;
    }

    @VisibleForTesting
    ScheduleReceiver createReceiver(final Schedule schedule, final ScheduleListener listener) {
        return new ScheduleReceiver(schedule, listener, this, logger);
    }

    synchronized void scheduleNext(final Schedule schedule) {
        // Requires the receiver to be registered first. addInternal therefore stores it before
        // calling here. A broadcast that arrives after the schedule was removed sets no alarm.
        if (scheduleReceivers.get(schedule.getId()) == null) {
            return;
        }
        Assert.notNull(scheduleReceivers.get(schedule.getId()), String.format("[%s]receiver should be active", schedule.getId()));

        final long currentTime = timeService.getCurrentTime();
        // When there is no next time, no alarm is set. The receiver stays registered, so exists
        // still returns true.
        if (schedule.hasNext(currentTime)) {
            final long nextTime = schedule.getNextTime(currentTime);

            final int alarmType;
            if (schedule.shouldWakeup()) {
                alarmType = AlarmManager.RTC_WAKEUP;
            } else {
                alarmType = AlarmManager.RTC;
            }

            // The PendingIntent matches by action, data and category, not by request code, which
            // is 0 for every schedule. Setting an alarm with a matching PendingIntent replaces any
            // earlier alarm for it.
            final PendingIntent pendingIntent = toScheduledPendingIntent(schedule.getId());
            pendingIntents.put(schedule.getId(), pendingIntent);
            logger.debug("[dc][Schedule][scheduleNext] Next time:%s,id:%s", DateTimeUtils.formatDateAndTime(new Date(nextTime)), schedule.getId());

            logger.debug("[Schedule][scheduleNext] - current time [%s][%s]", currentTime, new Date(currentTime));
            logger.debug("[Schedule][scheduleNext] - add next schedule for [%s] scheduled to [%s][%s]", schedule.getId(), nextTime, new Date(nextTime));

            alarmManager.set(alarmType, nextTime, pendingIntent);
        }
    }

    @VisibleForTesting
    PendingIntent toScheduledPendingIntent(final String scheduleId) {
        final Intent intent = new Intent(ACTION + scheduleId);
        intent.setData(Uri.parse("schedule://" + scheduleId));
        intent.addCategory("net.quaritor.mobicontrol");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void addInternal(@NotNull final Schedule schedule, @NotNull final ScheduleListener listener) {
        // Re-adding an id first removes it, which calls the previous listener's onRemove.
        if (exists(schedule.getId())) {
            remove(schedule.getId());
        }
        final ScheduleReceiver scheduleReceiver = createReceiver(schedule, listener);
        final IntentFilter intentFilter = toIntentFilter(schedule.getId());

        // Only broadcasts from holders of PERMISSION_RECEIVE_ALARMS reach the receiver. The alarm
        // is sent as this app, so the app needs the permission itself. A null handler runs
        // onReceive, and so synchronous listeners, on the main thread.
        context.registerReceiver(scheduleReceiver, intentFilter, PERMISSION_RECEIVE_ALARMS, null);
        Assert.isTrue(scheduleReceivers.get(schedule.getId()) == null, String.format("Schedule already added [%s]", schedule.getId()));

        // Must come before scheduleNext, whose assert looks the receiver up in this map.
        scheduleReceivers.put(schedule.getId(), scheduleReceiver);
        scheduleNext(schedule);
    }

    private static IntentFilter toIntentFilter(final String scheduleId) {
        final IntentFilter intentFilter = new IntentFilter(ACTION + scheduleId);
        intentFilter.addDataScheme("schedule");
        intentFilter.addDataPath(scheduleId, PatternMatcher.PATTERN_LITERAL);
        intentFilter.addCategory("net.quaritor.mobicontrol");
        return intentFilter;
    }
}
