/*
 * Runs each time a rule's schedule fires. It reads every event's custom data value and tests it
 * against the event's compare value using the event's operator. If at least one event matches, it
 * sends a single alert message that holds the rule index, the sequence id, the current time
 * converted by DateTimeUtils, and the matched events with their values.
 */
package net.quaritor.mobicontrol.alert;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.ds.message.DsAlertMessage;
import net.quaritor.mobicontrol.ds.message.TriggeredEvent;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.DateTimeUtils;

public class ScheduleCustomAlertListener implements ScheduleListener {

    /**
     * These are the codes stored in the OPRn entries; the two ordering codes compare both sides as
     * ints, while the others compare text.
     */
    public static final int OPERATION_GREATER_THAN = 0;
    public static final int OPERATION_EQUALS = 1;
    public static final int OPERATION_LESS_THAN = 2;
    public static final int OPERATION_NOT_EQUAL = 3;
    public static final int OPERATION_CONTAINS = 4;

    private final Logger logger;
    private final AlertRule alertRule;
    private final MessageBus messageBus;

    public ScheduleCustomAlertListener(final Logger logger, AlertRule alertRule, MessageBus messageBus) {
        Assert.notNull(alertRule, "alertRule should not be null");
        Assert.notNull(messageBus, "messageBus should not be null");
        this.logger = logger;
        this.alertRule = alertRule;
        this.messageBus = messageBus;
    }

    @Override
    public void onSchedule() {
        List<TriggeredEvent> triggeredEvents = new ArrayList<>();
        List<AlertEvent> alertEventList = alertRule.getAlertEvents();
        for (AlertEvent alertEvent : alertEventList) {
            String value = alertEvent.getCustomData().getValue();
            // The value is read at each firing and is reused both for the test and as the reported
            // value.
            if (shouldTriggerAlert(alertEvent, value)) {
                triggeredEvents.add(new TriggeredEvent(alertEvent.getEventId(), value));
            }
        }
        // No message is sent when nothing matches, so each firing produces at most one message.
        if (!triggeredEvents.isEmpty()) {
            messageBus.sendMessageSilently(DsAlertMessage.make(alertRule.getRuleIndex(), alertRule.getSequenceId(),
                    String.valueOf(DateTimeUtils.convertJavaTimeToWindowsTime(System.currentTimeMillis())), triggeredEvents));
        }
    }

    @Override
    public void onRemove() {

    }


    private boolean shouldTriggerAlert(final AlertEvent alertEvent, final String value) {
        boolean result = false;
        String compareValue = alertEvent.getCompareValue();

        // A null value never triggers, whatever the operator.
        if (value != null) {
            switch (alertEvent.getOperator()) {
                case OPERATION_GREATER_THAN:
                    result = isGreaterThan(value, compareValue);
                    break;
                case OPERATION_EQUALS:
                    result = isEqual(value, compareValue);
                    break;
                case OPERATION_LESS_THAN:
                    result = isLessThan(value, compareValue);
                    break;
                case OPERATION_NOT_EQUAL:
                    // This is plain text inequality, so "5" against "05" triggers even though the
                    // numbers are equal.
                    if (!isEqual(value, compareValue)) {
                        result = true;
                    }
                    break;
                case OPERATION_CONTAINS:
                    result = doesContain(value, compareValue);
                    break;
                // Unknown codes are logged and never trigger.
                default:
                    logger.error("Matching operator not found for type: " + alertEvent.getOperator());
                    break;
            }
        }
        return result;
    }

    /**
     * The match is a case-sensitive substring test, so an empty compare value always matches.
     */
    private static boolean doesContain(final String val, final String compareValue) {
        return (val.contains(compareValue));
    }

    private static boolean isLessThan(final String val, final String compareValue) {
        // Compares numerically, so "7" < "10" is true, unlike a text comparison; a non-integer
        // such as "3.5" throws NumberFormatException out of onSchedule, and the remaining events
        // go unevaluated.
        return (Integer.parseInt(val) < Integer.parseInt(compareValue));
    }

    private static boolean isEqual(final String val, final String compareValue) {
        // Exact, case-sensitive match, so "10" and "10.0" differ.
        return (val.equals(compareValue));
    }

    /**
     * Parses both sides like isLessThan and fails the same way on non-integers.
     */
    private static boolean isGreaterThan(final String val, final String compareValue) {
        return (Integer.parseInt(val) > Integer.parseInt(compareValue));
    }


}
