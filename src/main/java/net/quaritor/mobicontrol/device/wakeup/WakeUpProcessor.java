/*
 * Keeps one repeating wake-up schedule registered with the scheduler and mirrors it into private
 * shared preferences so it survives agent restarts. setWakeUpSchedule replaces any active
 * schedule, builds the listener and handler on first use, registers the schedule and stores its
 * settings. cancelWakeUpSchedule clears the stored settings and removes the schedule. Each firing
 * acquires the wake lock for a clamped hold time. Removal or agent shutdown releases the lock. At
 * post-startup the stored schedule is re-applied.
 */
package net.quaritor.mobicontrol.device.wakeup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"UnusedDeclaration"})
@Subscriber
public class WakeUpProcessor {

    // Used when the hold time is zero or negative; calculateHoldTimeout caps longer holds at the
    // maximum.
    private static final long DEFAULT_ACQUIRE_HOLD_TIMEOUT = 5000; //five seconds
    private static final long MAX_ACQUIRE_HOLD_TIMEOUT = 20000; //20 seconds

    // Passing this null to storeScheduleSettings only clears the stored keys.
    private static final IntervalSchedule EMPTY_SCHEDULE = null;

    private final Scheduler scheduler;
    private final Context context;
    private final SchedulePreference schedulePreference;
    private final Logger logger;

    // Stays set after cancelWakeUpSchedule, so a later cancel checks the scheduler before removing
    // it again.
    private IntervalSchedule wakeSchedule;
    private WakeScheduleListener wakeScheduleListener;
    // Created together with wakeScheduleListener by initWakeUpSchedule on first need; both stay
    // null until then.
    private WakeUpHandler wakeUpHandler;

    private long wakeHoldExpiryTimeout;

    @Inject
    public WakeUpProcessor(
            @NotNull final Context context,
            @NotNull final Scheduler scheduler,
            @NotNull final Logger logger) {

        this.scheduler = scheduler;
        this.context = context;
        this.logger = logger;
        this.schedulePreference = new SchedulePreference();
        this.wakeHoldExpiryTimeout = DEFAULT_ACQUIRE_HOLD_TIMEOUT;
    }

    private void initWakeUpSchedule(@NotNull final Context context, @NotNull final Logger logger) {
        logger.debug("[WakeUpProcessor] Initializing wake processor ...");
        this.wakeScheduleListener = new WakeScheduleListener();
        this.wakeUpHandler = new WakeUpHandler(context, logger);
    }

    public void setWakeUpSchedule(IntervalSchedule wakeSchedule, final long holdTimeout) {
        logger.info("[WakeUpProcessor][setWakeUpSchedule] Dump info: \n\t wakeSchedule=%s \n\t holdTimeout=%s",
                wakeSchedule, holdTimeout);
        // A null schedule or one without an id is ignored entirely: nothing is cancelled, stored
        // or scheduled.
        if (wakeSchedule != null && !TextUtils.isEmpty(wakeSchedule.getId())) {
            // Cancelling first also wipes the stored settings and releases the lock. The new
            // settings are written back below.
            if (wakeUpHandler != null && this.wakeSchedule != null) {
                cancelWakeUpSchedule();
            }

            this.wakeHoldExpiryTimeout = holdTimeout;

            this.wakeSchedule = wakeSchedule;
            if (wakeUpHandler == null) {
                initWakeUpSchedule(context, logger);
            }
            this.scheduler.addAsync(this.wakeSchedule, wakeScheduleListener);

            // Written after the cancel above has cleared the preferences, so the new settings are
            // what remain on disk.
            schedulePreference.storeScheduleSettings(wakeSchedule, holdTimeout);
            logger.debug("[WakeUpProcessor] Wake up scheduled and stored!");
        }

    }

    public void cancelWakeUpSchedule() {
        logger.debug("[WakeUpProcessor][cancelWakeUpSchedule] Cancelling any relevant wake schedule ..");
        // Cleared even when no schedule is active, so a cancel always prevents a restore at the
        // next start.
        schedulePreference.storeScheduleSettings(EMPTY_SCHEDULE, 0);
        // If the listener's onRemove also runs, the second release only logs a warning.
        if (wakeSchedule != null && scheduler.exists(wakeSchedule.getId())) {
            logger.debug("[%s] Clearing wake lock {%s} ..", this.getClass().getSimpleName(), wakeSchedule.getId());
            wakeUpHandler.doReleaseWakeLock();
            scheduler.remove(wakeSchedule.getId());
        }
    }


    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onAgentStart() {
        logger.debug("[WakeUpProcessor][onAgentStart] - begin");
        // Re-applied with the stored hold timeout, which falls back to the five-second default
        // when the key is missing.
        final IntervalSchedule storedWakeSchedule = schedulePreference.readSchedule();
        if (storedWakeSchedule != null) {
            setWakeUpSchedule(storedWakeSchedule, schedulePreference.readHoldTimeout());
        }
        logger.debug("[WakeUpProcessor][onAgentStart] - end");
    }


    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.pre_shutdown"))
    public void onAgentStop() {
        logger.debug("[WakeUpProcessor][onAgentStop] - begin");
        // Creates the handler if no schedule was ever set, so shutdown can always call release.
        // With a fresh, unheld lock this only warns.
        if (wakeUpHandler == null) {
            initWakeUpSchedule(context, logger);
        }
        wakeUpHandler.doReleaseWakeLock();
        logger.debug("[WakeUpProcessor][onAgentStop] - end");
    }

    // Stores ID, StartTime, EndTime, Period and HoldTimeout in the private "WakeUpSchedule"
    // preferences file, with each method synchronized on this helper.
    private final class SchedulePreference {

        private static final String WAKE_UP_SCHEDULE = "WakeUpSchedule";

        synchronized IntervalSchedule readSchedule() {
            final SharedPreferences preferences = context.getSharedPreferences(WAKE_UP_SCHEDULE, Context.MODE_PRIVATE);
            final IntervalSchedule schedule;
            // An empty or missing ID means nothing is stored. Missing numeric keys then read as 0.
            if (TextUtils.isEmpty(preferences.getString("ID", ""))) {
                logger.debug("[WakeUpProcessor][SchedulePreference$readSchedule] Empty preference encountered!");
                schedule = null;
            } else {
                schedule = new IntervalSchedule(preferences.getString("ID", ""), preferences.getLong(
                        "StartTime", 0L), preferences.getLong("EndTime", 0L), preferences.getLong("Period", 0L), true);
            }
            return schedule;
        }

        synchronized long readHoldTimeout() {
            return context.getSharedPreferences(WAKE_UP_SCHEDULE, Context.MODE_PRIVATE).getLong("HoldTimeout", DEFAULT_ACQUIRE_HOLD_TIMEOUT);
        }

        synchronized void storeScheduleSettings(final IntervalSchedule schedule, final long holdTimeout) {
            final SharedPreferences preferences = context.getSharedPreferences(WAKE_UP_SCHEDULE, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();

            // Clearing first means a null or id-less schedule leaves the file empty rather than
            // keeping stale keys.
            editor.clear();
            if (schedule != null && !TextUtils.isEmpty(schedule.getId())) {
                editor.putString("ID", schedule.getId());
                editor.putLong("StartTime", schedule.getStartDate());
                editor.putLong("EndTime", schedule.getEndDate());
                editor.putLong("Period", schedule.getPeriod());
                editor.putLong("HoldTimeout", holdTimeout);
            }
            editor.commit();
        }
    }

    private final class WakeScheduleListener implements ScheduleListener {
        @Override
        public void onSchedule() {
            logger.debug("[WakeScheduleListener][onSchedule] - begin");
            wakeUpHandler.doWakeUpNow(calculateHoldTimeout());
            logger.debug("[WakeScheduleListener][onSchedule] - end");
        }

        @Override
        public void onRemove() {
            logger.debug("[WakeScheduleListener][onRemove] - begin");
            wakeUpHandler.doReleaseWakeLock();
            logger.debug("[WakeScheduleListener][onRemove] - end");
        }

        private long calculateHoldTimeout() {
            // Example: 0 or -3000 gives 5000, 12000 stays 12000, and 60000 is capped to 20000.
            final long holdTimeout = (wakeHoldExpiryTimeout > 0) ? wakeHoldExpiryTimeout : DEFAULT_ACQUIRE_HOLD_TIMEOUT;
            return holdTimeout > MAX_ACQUIRE_HOLD_TIMEOUT ? MAX_ACQUIRE_HOLD_TIMEOUT : holdTimeout;
        }

    }
}
