package net.quaritor.mobicontrol.phone;

/**
 * Limits by day, week and month; a limit of zero means none.
 */
public class LimitValues<T extends Number> {
    private final T limitByDay;
    private final T limitByWeek;
    private final T limitByMonth;

    public LimitValues(final T limitByDay, final T limitByWeek, final T limitByMonth) {
        this.limitByDay = limitByDay;
        this.limitByWeek = limitByWeek;
        this.limitByMonth = limitByMonth;
    }

    public T getLimitByDay() {
        return limitByDay;
    }

    public T getLimitByWeek() {
        return limitByWeek;
    }

    public T getLimitByMonth() {
        return limitByMonth;
    }

    /**
     * True when no period has a limit.
     */
    public boolean empty() {
        return limitByDay.longValue() == 0 && limitByWeek.longValue() == 0 && limitByMonth.longValue() == 0;
    }

    @Override
    public String toString() {
        return "LimitValues{day=" + limitByDay + ", week=" + limitByWeek + ", month=" + limitByMonth + '}';
    }
}
