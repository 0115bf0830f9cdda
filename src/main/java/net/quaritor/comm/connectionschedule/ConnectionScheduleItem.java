package net.quaritor.comm.connectionschedule;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * One line of the connection schedule: a time of day interval and the days it applies to.
 */
public class ConnectionScheduleItem {
    private final RelativeInterval interval;
    private final Period period;

    public ConnectionScheduleItem(@NotNull final RelativeInterval interval, @NotNull final Period period) {
        Assert.notNull(interval, "interval parameter can't be null.");
        Assert.notNull(period, "period parameter can't be null.");
        this.interval = interval;
        this.period = period;
    }

    public RelativeInterval getInterval() {
        return interval;
    }

    public Period getPeriod() {
        return period;
    }
}
