/*
 * Answers the scheduler's questions from a list of weekly connection intervals. On each query the
 * interval builder rebuilds the merged, sorted intervals for this week and next week around the
 * current time, and intervalTimeProvider picks the instant in each interval that counts as a
 * firing time. The first such instant later than the current time is the next firing. The schedule
 * always asks to wake the device.
 */
package net.quaritor.comm.connectionschedule;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Schedule represents the Disconnect/Connect scheduler. With other words the scheduler provides information if the Agent should connect/disconnect.
 * The next schedule check and the next scheduled time is calculated from {@link ConnectionScheduleIntervalBuilder} and
 * {@code intervalTimeProvider}.
 */
public class ConnectionSchedule implements Schedule {

    private final String id;
    private final ConnectionScheduleIntervalBuilder intervalBuilder;
    /**
     * Maps an interval to the instant this schedule fires for it, for example the interval's start
     * or its end.
     */
    private final F<Long, AbsoluteInterval> intervalTimeProvider;
    private final Logger logger;

    ConnectionSchedule(@NotNull String id, @NotNull ConnectionScheduleIntervalBuilder intervalBuilder, @NotNull F<Long, AbsoluteInterval> intervalTimeProvider, @NotNull Logger logger) {
        super();

        this.id = id;
        this.intervalBuilder = intervalBuilder;
        this.intervalTimeProvider = intervalTimeProvider;
        this.logger = logger;
    }

    @Override
    public boolean shouldWakeup() {
        // The device is always woken, whatever the time of the next firing.
        return true;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean hasNext(long currentTime) {
        try {
            // Intervals are rebuilt on every call, so the answer follows the current week without
            // any stored state.
            List<AbsoluteInterval> connectionIntervalList = intervalBuilder.build(new DateTime(currentTime));
            for (AbsoluteInterval interval : connectionIntervalList) {
                // Because the list is sorted, the first match is the earliest future firing; an
                // instant equal to currentTime does not count.
                if (currentTime < intervalTimeProvider.f(interval)) {
                    return true;
                }
            }
            return false;
        } catch (IntervalException e) {
            // Any failure, whether from building or from the provider, is logged and reported as
            // no next firing.
            logger.error("[DisconnectSchedule][hasNext] Interval Exception %s", e);
        } catch (Exception e) {
            logger.error("[DisconnectSchedule][hasNext] Exception %s", e);
        }
        return false;
    }

    @Override
    public long getNextTime(long currentTime) {
        try {
            // Only IntervalException is caught here; other exceptions from the builder or provider
            // reach the caller.
            List<AbsoluteInterval> connectionIntervalList = intervalBuilder.build(new DateTime(currentTime));
            for (AbsoluteInterval interval : connectionIntervalList) {
                if (currentTime < intervalTimeProvider.f(interval)) {
                    // For example, with a single Monday 09:00-17:00 interval, a provider returning
                    // the start, and a current time of Monday 10:00, this Monday's 09:00 has
                    // passed, so next Monday's 09:00 is returned.
                    return intervalTimeProvider.f(interval);
                }
            }
        } catch (IntervalException e) {
            logger.error("[DisconnectSchedule][getNextTime] Interval Exception %s", e);
        }

        // no later interval found (or building the intervals failed):
        // simply return currentTime
        return currentTime;
    }

}
