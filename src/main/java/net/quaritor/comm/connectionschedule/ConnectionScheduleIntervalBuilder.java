/*
 * Turns weekly schedule items into concrete time intervals around a given moment. For each item,
 * build places its day-relative interval on every day of its period, once in the current week
 * (counted from Monday) and once in the next week. The combined list is then sorted and
 * overlapping or touching intervals are merged, so callers get disjoint intervals in time order.
 */
package net.quaritor.comm.connectionschedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Builder for {@link net.quaritor.comm.connectionschedule.AbsoluteInterval} objects which are based on
 * received parameter value in {@link #build(org.joda.time.DateTime)}.
 */
public class ConnectionScheduleIntervalBuilder {

    /**
     * The list is kept by reference, not copied, and every build call reads it again.
     */
    private final List<ConnectionScheduleItem> connectionScheduleItems;

    public ConnectionScheduleIntervalBuilder(@NotNull List<ConnectionScheduleItem> data) {
        connectionScheduleItems = data;
    }

    public List<AbsoluteInterval> build(@NotNull DateTime currentTime) throws IntervalException {
        // An empty item list produces an empty result, and mergeIntervals leaves it unchanged.
        List<AbsoluteInterval> list = new ArrayList<>();

        for (ConnectionScheduleItem yResponseData : connectionScheduleItems) {
            list.addAll(buildAbsoluteIntervalsForItem(yResponseData, currentTime));
        }

        return mergeIntervals(list);
    }

    /**
     * It builds absolute intervals for this week and next week.
     *
     */
    private List<AbsoluteInterval> buildAbsoluteIntervalsForItem(@NotNull ConnectionScheduleItem item, @NotNull DateTime currentTime) throws IntervalException {
        // Weeks are anchored at the Monday of the current time's week as computed by WeekDay, not
        // at the current time itself.
        DateTime thisMonday = WeekDay.MONDAY.getDayStart(currentTime);
        List<AbsoluteInterval> result = new ArrayList<>();

        result.addAll(buildWeekAbsoluteIntervals(item, thisMonday));
        // Covering the next week as well means a time late in this week still has future intervals
        // to choose from.
        result.addAll(buildWeekAbsoluteIntervals(item, thisMonday.plusWeeks(1)));

        return result;
    }

    /**
     * It builds absolute interval from input relative interval.
     *
     */
    private List<AbsoluteInterval> buildWeekAbsoluteIntervals(ConnectionScheduleItem item, DateTime weekStart) throws IntervalException {
        RelativeInterval relativeInterval = item.getInterval();
        Period period = item.getPeriod();

        List<AbsoluteInterval> result = new ArrayList<>();

        for (WeekDay day : period.getDays()) {
            // Each interval is checked by AbsoluteInterval, so a relative end more than 24 hours
            // past the day start throws IntervalException and aborts the whole build.
            AbsoluteInterval interval = AbsoluteInterval.fromRelative(relativeInterval, day.getDayStart(weekStart));
            result.add(interval);
        }

        return result;
    }

    /**
     * It merges overlapping intervals into the single interval.
     *
     */
    private List<AbsoluteInterval> mergeIntervals(@NotNull List<AbsoluteInterval> absoluteIntervals) throws IntervalException {
        if (absoluteIntervals.size() >= 2) {
            // Sorting first lets combine compare each interval only with the last one kept.
            Collections.sort(absoluteIntervals);
            LinkedList<AbsoluteInterval> result = new LinkedList<>();
            for (AbsoluteInterval currentInterval : absoluteIntervals) {
                // The last kept interval is taken off and replaced by combine's result. For
                // example, sorted [9-12], [11-14], [15-16] becomes [9-12], then [9-14], then
                // [9-14], [15-16].
                result.addAll(currentInterval.combine(result.isEmpty() ? null : result.removeLast()));
            }
            // The result is already in order after the fold; this sort only reorders disjoint
            // intervals.
            Collections.sort(result);
            absoluteIntervals = result;
        }

        // A list with fewer than two intervals is returned as given, neither sorted nor copied.
        return absoluteIntervals;
    }
}
