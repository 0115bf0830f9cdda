/*
 * Parses one schedule entry of the form "period,HH:MM-HH:MM" into a ConnectionScheduleItem. The
 * text before the comma selects a Period, and the two times are turned into milliseconds after the
 * start of the day, which become a RelativeInterval. Any format or range error is reported as an
 * IntervalException.
 */
package net.quaritor.comm.connectionschedule;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.ParseUtils;

import org.jetbrains.annotations.NotNull;

/**
 * The parser parses payload from disconnect settings response to the {@link RelativeInterval} ob. This object is used by
 * {@link net.quaritor.comm.connectionschedule.AbsoluteInterval}.
 */
public class ConnectionScheduleItemParser {

    private final Logger logger;

    @Inject
    public ConnectionScheduleItemParser(@NotNull Logger logger) {
        this.logger = logger;
    }

    @NotNull
    public ConnectionScheduleItem parse(@NotNull String value) throws IntervalException {
        logger.debug("[ConnectionScheduleItemParser][parse] input string for parsing %s", value);

        Period howOften = null;

        int commaPos = value.indexOf(',');
        // A result of 0 or -1 rejects both an empty period and a missing comma.
        if (commaPos < 1) {
            throw new IntervalException("Missing ',' from input string!!");
        }

        String howOftenStr = value.substring(0, commaPos);
        for (Period p : Period.values()) {
            // the period may arrive as a prefix of the server name
            if (p.getServerName().startsWith(howOftenStr)) {
                howOften = p;
                break;
            }
        }
        if (howOften == null) {
            throw new IntervalException("The chosen period is not supported - null");
        }

        int timeStart = commaPos + 1;
        // The search starts after the comma, so a dash inside the period text is never used as the
        // separator.
        int dashPos = value.indexOf('-', timeStart);
        if (dashPos < 0) {
            throw new IntervalException("Missing '-' from input string!!");
        }

        long startTimeInLocalZone = parseTime(value.substring(timeStart, dashPos));
        // Everything after the dash is the end time; extra characters make the minute parse fail.
        long stopTimeInLocalZone = parseTime(value.substring(dashPos + 1));

        return new ConnectionScheduleItem(new RelativeInterval(startTimeInLocalZone, stopTimeInLocalZone), howOften);
    }

    private static long parseTime(String timeHoursMin) throws IntervalException {
        try {
            int colonPos = timeHoursMin.indexOf(':');
            // Without a colon, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException, which is reported below as a format error.
            Optional<Integer> hours = ParseUtils.parseInteger(timeHoursMin.substring(0, colonPos));
            validateHours(hours);

            Optional<Integer> minutes = ParseUtils.parseInteger(timeHoursMin.substring(colonPos + 1));
            validateMinutes(minutes);

            int hoursInSeconds = hours.get() * 60 * 60;
            int minuteCount = minutes.get();

            // For example, "08:30" gives (28800 + 1800) * 1000 = 30600000 ms. With hours capped at
            // 24 and minutes at 59, the int result stays within range.
            return (hoursInSeconds + minuteCount * 60) * 1000;
        } catch (NumberFormatException e) {
            throw new IntervalException("Wrong data format", e);
        } catch (StringIndexOutOfBoundsException e) {
            throw new IntervalException("Wrong data format", e);
        } catch (NullPointerException e) {
            throw new IntervalException("Time Hours Min cannot be null", e);
        }
    }

    private static void validateHours(Optional<Integer> hours) throws IntervalException {
        // End time can be at 24:00 i.e. 0:00 on next day
        if (!hours.isPresent() || hours.get() < 0 || hours.get() > 24) {
            throw new IntervalException("Wrong value for hours:" + hours);
        }
    }

    private static void validateMinutes(Optional<Integer> minutes) throws IntervalException {
        // Minutes are limited to 0-59 for both start and end times.
        if (!minutes.isPresent() || minutes.get() < 0 || minutes.get() > 59) {
            throw new IntervalException("Wrong value for minutes:" + minutes);
        }
    }

}
