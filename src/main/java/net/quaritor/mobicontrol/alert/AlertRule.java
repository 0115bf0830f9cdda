/*
 * Groups a rule's storage key, sequence id and schedule with its list of events. AlertStorage
 * builds the rule first and then fills the list through add, and the listener reads that list when
 * the schedule fires.
 */
package net.quaritor.mobicontrol.alert;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.util.Assert;

public class AlertRule {

    private final String ruleId;
    private final String sequenceId;
    private final Schedule schedule;
    private final List<AlertEvent> alertEvents;

    public AlertRule(final String ruleId,
                     final String sequenceId,
                     final Schedule schedule) {
        this.ruleId = ruleId;
        this.sequenceId = sequenceId;
        this.schedule = schedule;
        this.alertEvents = new ArrayList<>();
    }

    public void add(final AlertEvent alertEvent) {
        Assert.notNull(alertEvent);
        alertEvents.add(alertEvent);
    }

    /**
     * Returns the rule's own list rather than a copy, so callers see and can change the events the
     * listener evaluates.
     */
    public List<AlertEvent> getAlertEvents() {
        return alertEvents;
    }

    /**
     * Strips the rule prefix from the key, so "R12" gives "12", which is sent as the rule index in
     * alert messages.
     */
    public String getRuleIndex() {
        return ruleId.substring(AlertStorage.RULE_PREFIX.length());
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public Schedule getSchedule() {
        return schedule;
    }

}
