/*
 * Holds one condition of an alert rule: the custom data to read, an operator code, the value to
 * compare with, and the id reported when the condition matches.
 */
package net.quaritor.mobicontrol.alert;

import net.quaritor.mobicontrol.customdata.CustomData;
import net.quaritor.mobicontrol.util.Assert;

public class AlertEvent {

    private final CustomData customData;
    /**
     * The code is matched against the OPERATION_ constants in ScheduleCustomAlertListener (0 to
     * 4); any other value never triggers and logs an error.
     */
    private final int operator;
    /**
     * Kept as text; the greater-than and less-than operators parse it as an int each time they are
     * evaluated.
     */
    private final String compareValue;
    private final String eventId;

    public AlertEvent(final CustomData customData,
                      final int operator,
                      final String compareValue,
                      final String eventId) {
        Assert.notNull(customData);
        Assert.notNull(operator);
        Assert.notNull(compareValue);
        Assert.notNull(eventId);

        this.customData = customData;
        this.operator = operator;
        this.compareValue = compareValue;
        this.eventId = eventId;
    }

    public String getCompareValue() {
        return compareValue;
    }

    public int getOperator() {
        return operator;
    }

    public CustomData getCustomData() {
        return customData;
    }

    public String getEventId() {
        return eventId;
    }


}
