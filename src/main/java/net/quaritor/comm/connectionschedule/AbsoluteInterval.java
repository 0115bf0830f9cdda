/*
 * Holds an immutable start/end pair in epoch milliseconds that is validated whenever it is
 * created. Creation accepts either raw times or a day-relative interval placed on a starting
 * DateTime; either way, times must be non-negative, the end must not come before the start, and
 * the end must fall within 24 hours of the start day's midnight. combine, merge and the
 * intersection test together let a caller fold a sorted list into non-overlapping intervals.
 */
package net.quaritor.comm.connectionschedule;

import com.google.common.collect.ImmutableList;

import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Time interval object representing time period between 2 points in time (absolute).
 * Time is stored in milliseconds.
 *
 */
public final class AbsoluteInterval implements Comparable<AbsoluteInterval> {

    /**
     * Together with the end time, this is fixed at construction and always passes
     * validateStartAndEnd.
     */
    private final long startTimeMilliseconds;
    private final long  endTimeMilliseconds;

    private AbsoluteInterval(long startTimeMilliseconds, long endTimeMilliseconds) {
        this.startTimeMilliseconds = startTimeMilliseconds;
        this.endTimeMilliseconds = endTimeMilliseconds;
    }

    @NotNull
    public static AbsoluteInterval fromRelative(@NotNull RelativeInterval relativeInterval,@NotNull DateTime startingPoint) throws IntervalException {

        // The starting point usually marks the start of a day, so a relative interval of
        // 09:00-17:00 (32400000 to 61200000 ms) placed on midnight M becomes M+32400000 to
        // M+61200000.
        long start = startingPoint.getMillis() + relativeInterval.getStartTimeMilliseconds();
        long end = startingPoint.getMillis() + relativeInterval.getEndTimeMilliseconds();
        return fromStartAndEnd(start, end);

    }

    @NotNull
    public static AbsoluteInterval fromStartAndEnd(long startTimeMilliseconds, long endTimeMilliseconds) throws IntervalException {
        validateStartAndEnd(startTimeMilliseconds, endTimeMilliseconds);
        return new AbsoluteInterval( startTimeMilliseconds, endTimeMilliseconds);
    }

    public long getStartTime() {
        return this.startTimeMilliseconds;
    }

    public long getEndTime() {
        return this.endTimeMilliseconds;
    }

    /**
     * Expects the previous interval to start no later than this one, as in a sorted list. If
     * previous is null the result is [this]; if the two overlap the result is their merge;
     * otherwise it is [previous, this].
     */
    public List<AbsoluteInterval> combine(@Nullable AbsoluteInterval previousInterval) throws IntervalException {

        return previousInterval == null
                ? ImmutableList.of(this)
                : (hasIntersectionWith(previousInterval))
                    ? ImmutableList.of(previousInterval.merge(this))
                    : ImmutableList.of(previousInterval, this);

    }

    @Override
    public int compareTo(AbsoluteInterval another) {
        long anotherIntervalStartTime = another.getStartTime();
        // The order only separates disjoint intervals: this is less when it ends before the other
        // begins. An interval that overlaps but is not equal returns 1 from either side.
        return equals(another) ? 0 : endTimeMilliseconds < anotherIntervalStartTime ? -1 : 1;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = true;
        if (this != o) {
            equal = o != null && getClass() == o.getClass();
            if (equal) {
                AbsoluteInterval that = (AbsoluteInterval) o;
                equal = startTimeMilliseconds == that.startTimeMilliseconds && endTimeMilliseconds == that.endTimeMilliseconds;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int the way Long.hashCode does, and combines the two results
        // with 31, consistent with equals.
        int result = (int) (startTimeMilliseconds ^ (startTimeMilliseconds >>> 32));
        return 31 * result + (int) (endTimeMilliseconds ^ (endTimeMilliseconds >>> 32));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AbsoluteInterval{");
        sb.append("startTimeMilliseconds=").append(startTimeMilliseconds);
        sb.append(", endTimeMilliseconds=").append(endTimeMilliseconds);
        sb.append('}');
        return sb.toString();
    }

    private AbsoluteInterval merge(AbsoluteInterval connectionInterval) throws IntervalException {
        // The merged span takes the earlier start and the later end, so [100,300] merged with
        // [200,500] gives [100,500].
        long start = connectionInterval.getStartTime() < getStartTime()
                ? connectionInterval.getStartTime()
                : getStartTime();

        // fromStartAndEnd validates the merged span again, so it must also end within 24 hours of
        // midnight on the earlier start's day, or an IntervalException is thrown.
        return fromStartAndEnd(start, getEndTime() < connectionInterval.getEndTime()
                ? connectionInterval.getEndTime()
                : getEndTime());
    }

    private boolean hasIntersectionWith(@NotNull AbsoluteInterval anotherInterval) {
        // Intervals that only touch count as intersecting because isSequential uses a strict
        // comparison: [0,10] and [10,20] merge into [0,20].
        boolean areIntervalsSequential = isSequential(this, anotherInterval) || isSequential(anotherInterval, this);
        return !areIntervalsSequential;
    }

    private static boolean isSequential(AbsoluteInterval first, AbsoluteInterval second) {
        return first.endTimeMilliseconds < second.startTimeMilliseconds;
    }

    private static void validateStartAndEnd(long startTimeMilliseconds, long endTimeMilliseconds) throws IntervalException {
        // Rules are checked in order, so a negative start is reported even when the end is also
        // wrong.
        if (startTimeMilliseconds < 0) {
            throw new IntervalException("Start time can not be negative. Start time: " + startTimeMilliseconds);
        }
        if (endTimeMilliseconds < 0) {
            throw new IntervalException("End time can not be negative. End time: " + endTimeMilliseconds);
        }
        if (endTimeMilliseconds < startTimeMilliseconds) {
            throw new IntervalException("End time can not be smaller than startTimeMilliseconds time. End time: " + endTimeMilliseconds + ", start time: " + startTimeMilliseconds);
        }

        // new DateTime uses the default time zone, so "midnight" here means the start of the start
        // time's day in that zone.
        DateTime startTime = new DateTime(startTimeMilliseconds);

        // 86400000 ms = 24 hours
        if (endTimeMilliseconds - startTime.toDateMidnight().getMillis() > 86400000L) {
            // For example, 22:00 to 24:00 on the same day passes, but 22:00 to 00:30 the next day
            // fails.
            throw new IntervalException("End time can not be bigger then 24 hours!, midnight:"+startTime.toDateMidnight().getMillis()+" end:"+endTimeMilliseconds);
        }
    }
}
