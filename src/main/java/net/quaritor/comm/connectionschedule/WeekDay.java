package net.quaritor.comm.connectionschedule;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Days of the week, Monday first.
 */
public enum WeekDay {
    MONDAY(DateTimeConstants.MONDAY),
    TUESDAY(DateTimeConstants.TUESDAY),
    WEDNESDAY(DateTimeConstants.WEDNESDAY),
    THURSDAY(DateTimeConstants.THURSDAY),
    FRIDAY(DateTimeConstants.FRIDAY),
    SATURDAY(DateTimeConstants.SATURDAY),
    SUNDAY(DateTimeConstants.SUNDAY);

    private final int dayOfWeek;

    WeekDay(final int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * The start (00:00) of this day in the week that holds the given time.
     */
    @NotNull
    public DateTime getDayStart(@NotNull final DateTime time) {
        return time.withDayOfWeek(dayOfWeek).withTimeAtStartOfDay();
    }
}
