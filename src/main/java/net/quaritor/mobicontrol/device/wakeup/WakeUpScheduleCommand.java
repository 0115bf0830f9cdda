/*
 * Turns the "__wake_schedule" script command into a wake-up schedule for WakeUpProcessor. With no
 * arguments it cancels the current schedule. With three or more it builds a fixed-id
 * IntervalSchedule from a start date, an end date and a period in seconds, plus an optional hold
 * timeout in seconds. One or two arguments do nothing and still report ok.
 */
package net.quaritor.mobicontrol.device.wakeup;

import com.google.inject.Inject;

import java.text.ParseException;
import java.util.Date;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.IntervalSchedule;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.ParseUtils;

import org.jetbrains.annotations.NotNull;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WakeUpScheduleCommand implements ScriptCommand {

    public static final String NAME = "__wake_schedule";

    private static final String SCHEDULE_ID = WakeUpScheduleCommand.class.getCanonicalName() + ".schedule";
    private static final String DATE_PATTERN = "dd/MM/yyyy HH:mm:ss";

    private static final int PARAM_INDEX_START_TIME = 0;
    private static final int PARAM_INDEX_END_TIME = 1;
    private static final int PARAM_INDEX_PERIOD = 2;
    private static final int PARAM_INDEX_HOLD_TIMEOUT = 3;

    private static final String PARAM_SPECIAL_START_TIME = "now";
    private static final String PARAM_SPECIAL_END_TIME = "never";

    private static final long ONE_SECOND = 1000;

    //one year in millis
    private static final long ONE_YEAR = 31558464000L;

    private final WakeUpProcessor wakeUpProcessor;
    private final Logger logger;

    @Inject
    public WakeUpScheduleCommand(@NotNull final WakeUpProcessor wakeUpProcessor,
                                 @NotNull final Logger logger) {
        this.wakeUpProcessor = wakeUpProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        if (arguments.length == 0) {
            wakeUpProcessor.cancelWakeUpSchedule();
        }

        // The hold timeout is parsed first and the schedule afterwards. A NumberFormatException or
        // ParseException from either returns failed before any schedule is set.
        if (arguments.length >= 3) {
            try {
                long holdTimeout = 0;
                if (arguments.length > PARAM_INDEX_HOLD_TIMEOUT) {
                    // A non-numeric hold timeout falls back to 0 through or(0), which
                    // calculateHoldTimeout later turns into the default. For example, "7" becomes
                    // 7000 ms.
                    holdTimeout = (long) ParseUtils.parseInteger(arguments[PARAM_INDEX_HOLD_TIMEOUT].trim())
                            .or(0) * ONE_SECOND;
                }

                wakeUpProcessor.setWakeUpSchedule(formatIntervalSchedule(arguments), holdTimeout);
            } catch (ParseException e) {
                logger.error("[%s] Failed executing command, err=%s", this.getClass().getSimpleName(), e);
                return CommandResult.failed();
            } catch (NumberFormatException e) {
                logger.error("[%s] Failed executing command, err=%s", this.getClass().getSimpleName(), e);
                return CommandResult.failed();
            }
        }

        return CommandResult.ok();
    }

    private Date parseDateFromString(String strDate) throws ParseException {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(DATE_PATTERN);
        return formatter.parseDateTime(strDate).toDate();
    }

    //date_start date_end period (in seconds)
    private IntervalSchedule formatIntervalSchedule(final String[] arguments) throws ParseException {
        final long startTime;
        // "now" in any letter case takes the current time. Any other value is parsed with the
        // day/month/year pattern.
        if (PARAM_SPECIAL_START_TIME.equalsIgnoreCase(arguments[PARAM_INDEX_START_TIME])) {
            startTime = new Date().getTime();
        } else {
            startTime = parseDateFromString(arguments[PARAM_INDEX_START_TIME].trim()).getTime();
        }

        // "never" puts the end one year after the start, so the schedule still has a finite end.
        final long endTime = PARAM_SPECIAL_END_TIME.equalsIgnoreCase(arguments[PARAM_INDEX_END_TIME])
                ? (startTime + ONE_YEAR)
                : parseDateFromString(arguments[PARAM_INDEX_END_TIME].trim()).getTime();
        // The period is given in whole seconds, so "3600" becomes 3600000 ms. A non-numeric value
        // throws NumberFormatException, which execute catches.
        final long period = Long.valueOf(arguments[PARAM_INDEX_PERIOD].trim()) * ONE_SECOND;

        // Every schedule shares one constant id. setWakeUpSchedule cancels any current schedule
        // before adding this one, so only one stays active.
        return new IntervalSchedule(SCHEDULE_ID, startTime, endTime, period, true);
    }
}
