/*
 * One-shot alarm for the send-pending-requests action, set one calendar day after the call.
 */
package net.quaritor.pocketcontroller.licensing.triggers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import net.quaritor.mobicontrol.logging.Logger;

public class SendPendingRequestsTrigger extends BaseTrigger {

    /**
     * A count of days, not milliseconds; it is added to the DAY_OF_MONTH field.
     */
    private static final int ONE_DAY = 1;

    public SendPendingRequestsTrigger(final Context context,
                                      final BroadcastReceiver receiver,
                                      final Logger logger) {

        super(TriggerCodes.ACTION_SEND_PENDING_REQUESTS_TRIGGER,
                context,
                receiver,
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
                logger);
    }

    public void startCountdown() {
        setAlarm(TriggerCodes.ALARM_REQUEST_CODE_PENDING_REQUESTS, timeDaysFromNow(ONE_DAY));
    }

    /**
     * Uses the default time zone; Calendar carries into the month and year, so adding 1 on the
     * last day of a month gives the first of the next month at the same time of day.
     */
    private Date timeDaysFromNow(int add) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, add);
        return c.getTime();
    }
}
