/*
 * Hourly repeating registration alarm, taking its AlarmManager from the context's ALARM_SERVICE.
 */
package net.quaritor.pocketcontroller.licensing.triggers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.Date;

import net.quaritor.mobicontrol.logging.Logger;

public class RegistrationTrigger extends BaseTrigger {

    /**
     * One hour in milliseconds: 3600 × 1000 = 3,600,000.
     */
    private static final long TIME_ONE_HOUR = 3600 * 1000;

    public RegistrationTrigger(final Context context,
                               final BroadcastReceiver receiver,
                               final Logger logger) {

        super(TriggerCodes.ACTION_REGISTRATION_TRIGGER,
                context,
                receiver,
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
                logger);
    }

    public void startCountdown() {
        // Starting at new Date() makes the first firing due at once, then every hour after that.
        setAlarm(TriggerCodes.ALARM_REQUEST_CODE_REGISTRATION, new Date(), TIME_ONE_HOUR);
    }
}
