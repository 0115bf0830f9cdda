/*
 * Schedules a one-shot or repeating wall-clock alarm that broadcasts a fixed intent action to a
 * receiver, and tears it down again. setAlarm first registers the receiver for that action and
 * builds the PendingIntent, then hands it to AlarmManager. stopAlarm unregisters the receiver and
 * cancels that same PendingIntent. The PendingIntent and the registered flag are the state shared
 * between the two, and all three public methods are synchronized on the instance.
 */
package net.quaritor.pocketcontroller.licensing.triggers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Date;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Time trigger for setting up alarms.
 */
public class BaseTrigger {

    /**
     * Sentinel repeat interval: the value 0 selects the one-shot AlarmManager.set path instead of
     * setRepeating.
     */
    private static final int NO_REPEAT_INTERVAL = 0;
    private String intentActionName;
    private final Context context;
    private final BroadcastReceiver receiver;
    /**
     * Raised only at the end of setAlarm; while it is false, stopAlarm does nothing but warn.
     */
    private boolean isRegistered = false;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Logger logger;


    public BaseTrigger(final String intentActionName,
                       final Context context,
                       final BroadcastReceiver receiver,
                       final AlarmManager alarmManager,
                       final Logger logger) {

        this.intentActionName = intentActionName;
        this.context = context;
        this.receiver = receiver;
        this.alarmManager = alarmManager;
        this.logger = logger;
    }

    /**
     * Returns null until setAlarm has run at least once.
     */
    protected PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * Setup non repetitive alarms.
     *
     * @param requestCode Alarm request code.
     * @param alarmDate Alarm date.
     */
    synchronized public void setAlarm(final int requestCode, final Date alarmDate) {
        setAlarm(requestCode, alarmDate, NO_REPEAT_INTERVAL);
    }

    /**
     * Setup alarms.
     *
     * @param requestCode Alarm request code.
     * @param alarmDate Alarm date.
     * @param repeatInterval Alarm repeat interval in milliseconds. (if 0, the alarm is not repeated).
     */
    synchronized public void setAlarm(final int requestCode, final Date alarmDate, final long repeatInterval) {

        // Order matters: initiateAlarm reads the pendingIntent field that this call fills in.
        setUpPendingIntent(requestCode);
        initiateAlarm(alarmDate, repeatInterval);
        logger.debug("BaseTrigger.setAlarm: pendingIntent = %s, isRegistered = %s", pendingIntent, isRegistered);
        // The flag is raised after the log line, so the logged value shows the state from before
        // this call.
        isRegistered = true;
    }

    private void setUpPendingIntent(final int requestCode) {
        // The receiver is registered at runtime with the context, so it only hears the broadcast
        // while this registration lasts; stopAlarm undoes it.
        context.registerReceiver(receiver, new IntentFilter(intentActionName));
        Intent alarmIntent = new Intent(intentActionName);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same action and request
        // code, so calls that repeat a code address the same alarm.
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void initiateAlarm(final Date alarmDate, final long repeatInterval) {

        // RTC measures time on the wall clock from Date.getTime() and does not wake a sleeping
        // device; for example, a repeatInterval of 3600000 fires hourly from alarmDate.
        if (NO_REPEAT_INTERVAL != repeatInterval) {
            alarmManager.setRepeating(AlarmManager.RTC, alarmDate.getTime(), repeatInterval, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, alarmDate.getTime(), pendingIntent);
        }
    }

    synchronized public void stopAlarm() {

        logger.debug("BaseTrigger.stopAlarm: pendingIntent = %s, isRegistered = %s", pendingIntent, isRegistered);

        // Both checks must pass; a null pendingIntent or an unset flag means setAlarm never ran on
        // this instance.
        if (pendingIntent != null && isRegistered) {
            try {
                context.unregisterReceiver(receiver);
                alarmManager.cancel(pendingIntent);
            } catch (final Exception e) {
                logger.error(e, "BaseTrigger.stopAlarm: error trying to stop trigger");
            }
        } else {
            logger.warn("BaseTrigger.stopAlarm: trying to stop trigger that wasn't started");
        }
    }
}
