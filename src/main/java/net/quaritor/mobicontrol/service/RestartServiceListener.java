/*
 * On the agent startup message, schedules a repeating alarm that fires the app's START_SERVICE
 * intent at once and then every five minutes. The service therefore receives a start request
 * periodically for as long as the alarm stays registered.
 */
package net.quaritor.mobicontrol.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

@Subscribe(@To("net.quaritor.mobicontrol.lifecycle.startup"))
public class RestartServiceListener implements MessageListener {
    /**
     * Interval in milliseconds: 300000 ms is 5 minutes.
     */
    private static final int REPEAT_INTERVAL = 300000; // repeatedly resets alarm on every 5 minute
    private final AlarmManager alarmManager;
    private final Context context;
    private final Logger logger;

    @Inject
    public RestartServiceListener(@NotNull final AlarmManager alarmManager,
                                  @NotNull final Context context,
                                  @NotNull final Logger logger) {
        this.alarmManager = alarmManager;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void receive(final Message message) throws MessageListenerException {
        logger.debug("[RestartServiceListener][receive] - begin");

        Intent schedulingIntent = new Intent(context.getPackageName() + ".START_SERVICE");//NON-NLS
        schedulingIntent.setPackage(context.getPackageName());
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
        // intent, so repeated startup messages leave one alarm rather than stacking several.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, schedulingIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // ELAPSED_REALTIME counts time since boot and does not wake a sleeping device; the first
        // trigger is the current elapsed time, so the alarm fires immediately.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), REPEAT_INTERVAL, pendingIntent);

        logger.debug("[RestartServiceListener][receive] - end");
    }
}
