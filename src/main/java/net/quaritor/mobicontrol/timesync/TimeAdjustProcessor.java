/*
 * At agent start-up, checks whether the device's date lies before a fixed threshold. If it does,
 * moves the clock forward to that threshold through the TimeSyncManager. The threshold is computed
 * once, when the class is initialised.
 */
package net.quaritor.mobicontrol.timesync;

import com.google.inject.Inject;

import java.util.Calendar;
import java.util.Date;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.util.DateTimeUtils;

/**
 * Checks the current date and, if it is older than THRESHOLDS_DATE,
 * sets the time to THRESHOLDS_DATE.
 */
@Subscriber
public class TimeAdjustProcessor {
    private final static long THRESHOLDS_DATE;
    static {
        final Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so 0 here means January.
        calendar.set(2013, 0, 1);
        THRESHOLDS_DATE = calendar.getTimeInMillis();
    }
    private final TimeSyncManager manager;
    private final TimeService timeService;

    @Inject
    TimeAdjustProcessor(final TimeSyncManager manager, final TimeService timeService){
        this.manager = manager;
        this.timeService = timeService;
    }

    /**
     * This runs on the post-startup lifecycle message, once the injected TimeSyncManager and
     * TimeService are available.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onAgentStarted(final Message message) throws MessageListenerException{
        // The current time is reduced to its date before the comparison. Only a device date
        // earlier than the threshold triggers an update, and a later date leaves the clock
        // untouched.
        final long currentDate = DateTimeUtils.getDateOnly(new Date(timeService.getCurrentTime())).getTime();
        if (currentDate < THRESHOLDS_DATE){
            manager.updateTime(THRESHOLDS_DATE);
        }
    }
}
