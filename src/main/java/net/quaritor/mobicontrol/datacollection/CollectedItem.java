package net.quaritor.mobicontrol.datacollection;

import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.util.Assert;

/**
 * One item of a collection rule: the collector id, the rule it belongs to and the schedule it is
 * collected on. Items are equal when their id and rule id are.
 */
public class CollectedItem {
    private final int id;
    private final int ruleId;
    private final Schedule schedule;

    public CollectedItem(final int id, final int ruleId, final Schedule schedule) {
        Assert.notNull(schedule, "schedule parameter can't be null.");
        this.id = id;
        this.ruleId = ruleId;
        this.schedule = schedule;
    }

    public int getId() {
        return id;
    }

    public int getRuleId() {
        return ruleId;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final CollectedItem that = (CollectedItem) o;
        return id == that.id && ruleId == that.ruleId;
    }

    @Override
    public int hashCode() {
        return 31 * id + ruleId;
    }

    @Override
    public String toString() {
        return "CollectedItem{id=" + id + ", ruleId=" + ruleId + ", schedule=" + schedule + '}';
    }
}
