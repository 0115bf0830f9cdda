/*
 * Maps call outcomes to the integer codes 0 to 4 and converts back from a code. It also derives an
 * outcome from a call type and its duration.
 */
package net.quaritor.mobicontrol.datacollection.item;

/**
 * Call statuses. Valid for user activity item type.
 */
public enum CallStatus {
    CALL_STATUS_MISSED(0),
    CALL_STATUS_NO_ANSWER(1),
    CALL_STATUS_CONNECTED(2),
    CALL_STATUS_VOICE_MAIL(3),
    CALL_STATUS_BLOCKED(4);

    private final int value;

    CallStatus(final int value) {
        this.value = value;
    }

    /**
     * Converts to the corresponded value.
     *
     * @return The corresponded value.
     */
    public int toInt() {
        return value;
    }

    /**
     * Linear search over the constants; any code outside 0 to 4 returns null, so callers must
     * check the result.
     */
    public static CallStatus fromInt(final int intValue) {
        for (CallStatus status : values()) {
            if (status.value == intValue) {
                return status;
            }
        }

        return null;
    }

    /**
     * Any nonzero duration, negative included, counts as connected whatever the type. With zero
     * duration, missed gives MISSED and either blocked type gives BLOCKED. Any other type gives
     * NO_ANSWER, for example an outgoing call with duration 0.
     */
    public static CallStatus fromCallType(final CallType callType, final int duration) {

        CallStatus callStatus = CALL_STATUS_CONNECTED;

        if (duration == 0) {
            switch (callType) {
                case CALL_DIR_MISSED:
                    callStatus = CALL_STATUS_MISSED;
                    break;
                case CALL_DIR_BLOCKED_OUTGOING:
                case CALL_DIR_BLOCKED_INCOMING:
                    callStatus = CALL_STATUS_BLOCKED;
                    break;
                default:
                    callStatus = CALL_STATUS_NO_ANSWER;
                    break;

            }
        }

        return callStatus;
    }
}
