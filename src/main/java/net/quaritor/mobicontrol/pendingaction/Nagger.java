/*
 * Runs the reminder loop on an alarm. scheduleNextCheck sets a one-shot elapsed-realtime alarm
 * that broadcasts NAGGER_ACTION. onReceive asks the pending action manager to show its UI if
 * anything is pending, schedules the next alarm and saves the interval. The interval is held in
 * annoyInterval and is read lazily from settings when it is zero. It shrinks by one minute after
 * each scheduling, stops at three minutes, and goes back to fifteen minutes once nothing is
 * pending. cancel removes only the alarm this instance last set.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Responsible for alarm management: periodically polls PendingActionManager with a request for action
 * and shows the blocking activity if the manager has pending actions.
 */
public class Nagger extends BroadcastReceiver {

    static final int ONE_MINUTE = 60 * 1000;
    @VisibleForTesting
    static final int INITIAL_INTERVAL = 15 * ONE_MINUTE;
    @VisibleForTesting
    static final int MINIMUM_INTERVAL = INITIAL_INTERVAL / 5;
    @VisibleForTesting
    static final int DECREASE_INTERVAL = ONE_MINUTE;
    @VisibleForTesting
    static final String NAGGING_INTERVAL = "nagging_interval";
    private static final String NAGGER_ACTION = "net.quaritor.mobicontrol.policy.messagebus.NAGGER";
    private static final String POLICY_CHECK = "policy";

    private final AlarmManager alarmManager;
    private final PendingActionManager pendingActionManager;
    private final Logger logger;
    private final SettingsStorage settingsStorage;
    private final Intent schedulingIntent;

    /**
     * Milliseconds until the next alarm. Zero means it has not been loaded from settings yet.
     */
    private int annoyInterval;
    private PendingIntent pendingIntent;

    @Inject
    public Nagger(final AlarmManager alarmManager, final PendingActionManager pendingActionManager, final Logger logger, final SettingsStorage settingsStorage) {
        Assert.notNull(pendingActionManager, "pendingActionManager parameter can't be null.");
        Assert.notNull(alarmManager, "alarmManager parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");

        this.alarmManager = alarmManager;
        this.pendingActionManager = pendingActionManager;
        this.logger = logger;
        this.settingsStorage = settingsStorage;

        this.schedulingIntent = new Intent(NAGGER_ACTION);
    }

    /**
     * Falls back to INITIAL_INTERVAL when no integer is stored. Besides returning the value, it
     * also writes it into annoyInterval.
     */
    private int getAnnoyInterval() {
        StorageValue value = settingsStorage.getValue(StorageKey.forSectionAndKey(POLICY_CHECK, NAGGING_INTERVAL));
        annoyInterval = value.getInteger().or(INITIAL_INTERVAL);

        logger.debug("[Nagger][getAnnoyInterval]loaded interval: " + annoyInterval);
        return annoyInterval;
    }

    @Override
    public void onReceive(final Context incomingContext, final Intent intent) {
        // Runs before scheduling so that an empty action list resets the interval before the next
        // alarm uses it. For example, with nothing pending the next alarm fires in 15 minutes, and
        // the stored value becomes 14 minutes.
        requestUserAction();

        logger.debug("[Nagger][onReceive]Scheduling next run for " + this.getClass().getName());
        scheduleNextCheck(incomingContext);

        logger.debug("[Nagger][onReceive]Saving interval: " + annoyInterval);
        // Saved after scheduleNextCheck, so the stored value is the already-decreased interval for
        // the following run.
        settingsStorage.setValue(StorageKey.forSectionAndKey(POLICY_CHECK, NAGGING_INTERVAL), StorageValue.fromInt(annoyInterval));
    }

    private void requestUserAction() {
        if (pendingActionManager.getPendingActions().isEmpty()) {
            logger.debug("[Nagger][requestUserAction]No actions pending.");
            // Once nothing is pending, later reminders start again at the slow initial pace.
            annoyInterval = INITIAL_INTERVAL;
        } else {
            pendingActionManager.showActivityIfUiRequired();
        }
    }

    @VisibleForTesting
    private void decreaseInterval() {
        // Example: 15 min becomes 14 min and so on down to 3 min. At 3 min the step gives 2 min,
        // which is then raised back to the 3 min floor. A value of one minute or less, such as a
        // stored 0 or a negative number, jumps straight to 3 min.
        if (annoyInterval > ONE_MINUTE) {
            annoyInterval -= DECREASE_INTERVAL;
            if (annoyInterval < MINIMUM_INTERVAL) {
                annoyInterval = MINIMUM_INTERVAL;
            }
        } else {
            annoyInterval = MINIMUM_INTERVAL;
        }
    }

    public void scheduleNextCheck(final Context context) {
        // Loads from settings only on first use. Afterwards the in-memory value set by
        // decreaseInterval or requestUserAction is used.
        if (annoyInterval == 0) {
            annoyInterval = getAnnoyInterval();
        }

        // Integer division logs whole minutes, so 150000 ms logs as 2.
        logger.debug("[Nagger][scheduleNextCheck]Setting up a new reminding event in %d minutes", annoyInterval / 60000);

        // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so only one reminder is
        // ever queued. ONE_SHOT lets it fire once.
        pendingIntent = PendingIntent.getBroadcast(context, 0, schedulingIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        // ELAPSED_REALTIME counts from boot and does not wake the device, so a reminder due during
        // sleep is delivered when the device next wakes.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + annoyInterval, pendingIntent);
        decreaseInterval();
    }

    /**
     * Receivers for the reminder must register with this filter to get the NAGGER_ACTION
     * broadcast.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NAGGER_ACTION);
        intentFilter.addCategory("net.quaritor.mobicontrol");
        return intentFilter;
    }

    public void cancel() {
        // Only the PendingIntent saved by this instance's last scheduleNextCheck can be cancelled.
        // After the first call it is null, so repeated calls only log.
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent = null;
        }
        logger.debug("[Nagger][cancel] alarm cancelled");
    }
}
