/*
 * Holds one call-log entry in immutable fields set once in the constructor. The only derived value
 * is the call end time, computed from the start time and the duration.
 */
package net.quaritor.mobicontrol.datacollection.item;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Immutable class which contains call log notes.
 */
public class PhoneCallLogRecord {

    private static final long ONE_SECOND = 1000;

    private final String devicePhoneNumber;
    private final CallType callType;
    private final long callTime;
    private final String callerId;
    private final String callerName;
    private final CallStatus status;
    private final int duration;
    private final boolean inRoaming;
    private final long creationTimeFlag;

    public PhoneCallLogRecord(final String phoneNumber,
                              final CallType calltype,
                              final long time,
                              final String callerName,
                              final CallStatus handled,
                              final int duration,
                              final boolean isRoamingNetwork,
                              final String devicePhoneNumber,
                              final long creationTimeFlag) {


        // Only the device number is checked here; every other argument, including the call type
        // and status, may be null.
        Assert.notNull(devicePhoneNumber, "devicePhoneNumber could not be null");

        this.devicePhoneNumber = devicePhoneNumber;
        callType = calltype;
        callTime = time;
        callerId = phoneNumber;
        this.callerName = callerName;
        status = handled;
        this.duration = duration;
        inRoaming = isRoamingNetwork;
        this.creationTimeFlag = creationTimeFlag;
    }

    /**
     * Returns the device's own number, not the other party's; the other party's number comes from
     * getCallerId.
     */
    public String getPhoneNumber() {
        return devicePhoneNumber;
    }

    public CallType getCallType() {
        return callType;
    }

    public CallStatus getStatus() {
        return status;
    }

    public int getDuration() {
        return duration;
    }

    public long getCallTime() {
        return callTime;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getCallerName() {
        return callerName;
    }

    public boolean isInRoaming() {
        return inRoaming;
    }

    /**
     * The duration is scaled by 1000 against a millisecond call time, and multiplying by the long
     * constant keeps the product in long arithmetic. Example: callTime 5000 and duration 90 give
     * 5000 + 90000 = 95000.
     */
    public long getCallEndTime() {
        return callTime + (duration * ONE_SECOND);
    }


    public long creationTime() {
        return creationTimeFlag;
    }


}
