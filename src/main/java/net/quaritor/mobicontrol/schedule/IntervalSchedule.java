/*
 * Describes a repeating window in which runs begin at startDate and recur every period
 * milliseconds while one more period still ends before endDate. fromString builds one from
 * comma-separated text and always turns wakeup on. The Scheduler calls hasNext and then
 * getNextTime with the same current time to set each alarm, and reads shouldWakeup to pick the
 * alarm type. Instances never change, and equals and hashCode compare all five fields.
 */
package net.quaritor.mobicontrol.schedule;

import java.util.Date;

import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.DateTimeUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntervalSchedule implements Schedule {
    /**
     * The text form must split into exactly three fields, read in the order of the three index
     * constants below.
     */
    private static final int SCHEDULE_TOKENS_NUMBER = 3;
    private static final int START_DATE_INDEX = 0;
    private static final int END_DATE_INDEX = 1;
    private static final int PERIOD_INDEX = 2;

    private final String id;
    private final long startDate;
    private final long endDate;
    private final boolean shouldWakeupFlag;
    private final long period;

    /**
     * Creates instance of {@link IntervalSchedule}
     * @param id - schedule id
     * @param startDate - start date in milliseconds according to unix epoch
     * @param endDate - end date in milliseconds according to unix epoch
     * @param period - execution interval in milliseconds
     * @param shouldWakeupFlag - {@code true} if schedule should wakeup the device, {@code false} otherwise
     */
    public IntervalSchedule(@NotNull final String id,
                            final long startDate,
                            final long endDate,
                            final long period,
                            final boolean shouldWakeupFlag) {
        // The id must not be empty, the start must come strictly before the end, and the period
        // must be above zero, so getNextTime never divides by zero.
        Assert.hasLength(id, "id parameter can't be null or empty.");
        Assert.isTrue(startDate < endDate, "start (" + startDate + ") date should be less than end (" + endDate + ") date.");
        Assert.isTrue(period > 0, "period should be a positive value");
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.shouldWakeupFlag = shouldWakeupFlag;
        this.period = period;
    }

    @Nullable
    public static Schedule fromString(final String scheduleId, final String scheduleString) {
        Assert.hasLength(scheduleId, "scheduleId parameter can't be null or empty.");
        Assert.hasLength(scheduleString, "scheduleString parameter can't be null or empty.");
        // Tokens are not trimmed, so a field holding spaces or any other non-numeric text makes
        // Long.valueOf throw NumberFormatException rather than return null.
        final String[] tokens = scheduleString.split(",");

        //start date[windows filetime], end date[windows  filetime], period[seconds]
        if (tokens.length != SCHEDULE_TOKENS_NUMBER) {
            // A wrong field count such as "1,2" gives null; split drops trailing empty fields, so
            // "1,2,3," still counts as three.
            return null;
        }

        final String strStartDate = tokens[START_DATE_INDEX];
        final String strEndDate = tokens[END_DATE_INDEX];
        final String strPeriod = tokens[PERIOD_INDEX];

        final long startDate = DateTimeUtils.convertWindowsTimeToUnixTime(Long.valueOf(strStartDate));
        final long endDate = DateTimeUtils.convertWindowsTimeToUnixTime(Long.valueOf(strEndDate));
        // The period arrives in seconds and becomes milliseconds to match the two converted dates.
        final long period = DateTimeUtils.convertSecondsToMilliseconds(Long.valueOf(strPeriod));
        return new IntervalSchedule(scheduleId, startDate, endDate, period, true);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean hasNext(final long currentTime) {
        // Checks one full period from now against the end, e.g. end 2000 and period 300: time 1650
        // gives 1950 < 2000, true; time 1700 gives 2000, false.
        return period + currentTime < endDate;
    }

    @Override
    public boolean shouldWakeup() {
        return shouldWakeupFlag;
    }

    @Override
    public long getNextTime(final long currentTime) {
        // Before the start, the first run is the start itself; otherwise the result is the next
        // period boundary strictly after currentTime. With start 1000 and period 300, time 1650
        // gives 650 / 300 = 2 whole periods and returns 1000 + 3 * 300 = 1900; time 1600, exactly
        // on a boundary, also returns 1900.
        final long difference = currentTime - startDate;
        final long result;
        if (difference < 0) {
            result = startDate;
        } else {
            final long numberOfFullPeriods = difference / period;
            result = startDate + (1 + numberOfFullPeriods) * period;
        }

        return result;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        final String from = DateTimeUtils.formatDateAndTime(new Date(startDate));
        final String to = DateTimeUtils.formatDateAndTime(new Date(endDate));

        final StringBuilder sb = new StringBuilder();
        sb.append("IntervalSchedule");
        sb.append("{id='").append(id).append('\'');
        sb.append(", startDate=").append(from);
        sb.append(", endDate=").append(to);
        sb.append(", period=").append(period);
        sb.append(", shouldWakeupFlag=").append(shouldWakeupFlag);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        final boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            final IntervalSchedule that = (IntervalSchedule) o;

            if (endDate != that.endDate) {
                result = false;
            } else if (period != that.period) {
                result = false;
            } else if (shouldWakeupFlag != that.shouldWakeupFlag) {
                result = false;
            } else if (startDate != that.startDate) {
                result = false;
            } else if (id != null ? !id.equals(that.id) : that.id != null) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, folding each long into an int by XOR
        // of its high and low halves.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (int) (startDate ^ (startDate >>> 32));
        result = 31 * result + (int) (endDate ^ (endDate >>> 32));
        result = 31 * result + (int) (period ^ (period >>> 32));
        result = 31 * result + (shouldWakeupFlag ? 1 : 0);
        return result;
    }
}
