package net.quaritor.mobicontrol.datacollection.item;

import android.provider.CallLog;

/**
 * Call types. Valid for user activity item type.
 */
public enum CallType {
    /**
     * The second argument is what toDsValue returns. It is 0 for INCOMING, MISSED and
     * BLOCKED_INCOMING and 1 for every other type, including UNKNOWN.
     */
    CALL_DIR_INCOMING(CallLog.Calls.INCOMING_TYPE, 0),
    CALL_DIR_OUTGOING(CallLog.Calls.OUTGOING_TYPE, 1),
    CALL_DIR_MISSED(CallLog.Calls.MISSED_TYPE, 0),
    CALL_DIR_VOICE_MAIL(CallLog.Calls.VOICEMAIL_TYPE, 1),
    CALL_DIR_BLOCKED_OUTGOING(CallLog.Calls.REJECTED_TYPE, 1),
    CALL_DIR_BLOCKED_INCOMING(CallLog.Calls.BLOCKED_TYPE, 0),
    CALL_DIR_UNKNOWN(-1, 1);

    private final int direction;
    private final int dsDirection;

    CallType(final int direction, final int dsDirection) {
        this.direction = direction;
        this.dsDirection = dsDirection;
    }

    /**
     * Returns int direction.
     *
     * @return converted int value
     */
    public int toInt() {
        return direction;
    }

    /**
     * Converts type to DS implemented value
     * @return converted value
     */
    public int toDsValue(){
        return dsDirection;
    }

    /**
     * Unmatched values map to CALL_DIR_UNKNOWN, never null, unlike CallStatus.fromInt.
     */
    public static CallType fromInt(final int anInt) {
        for (CallType callType : values()) {
            if (callType.toInt() == anInt) {
                return callType;
            }
        }
        return CALL_DIR_UNKNOWN;
    }
}
