package net.quaritor.mobicontrol.phone;

/**
 * The call, SMS and data call limits of the phone limits policy.
 */
public class PhoneLimitsSettings {
    private final LimitValues<Integer> incomingCallLimits;
    private final LimitValues<Integer> outgoingCallLimits;
    private final LimitValues<Integer> incomingSmsLimits;
    private final LimitValues<Integer> outgoingSmsLimits;
    private final LimitValues<Long> dataCallLimits;

    public PhoneLimitsSettings(final LimitValues<Integer> incomingCallLimits,
                               final LimitValues<Integer> outgoingCallLimits,
                               final LimitValues<Integer> incomingSmsLimits,
                               final LimitValues<Integer> outgoingSmsLimits,
                               final LimitValues<Long> dataCallLimits) {
        this.incomingCallLimits = incomingCallLimits;
        this.outgoingCallLimits = outgoingCallLimits;
        this.incomingSmsLimits = incomingSmsLimits;
        this.outgoingSmsLimits = outgoingSmsLimits;
        this.dataCallLimits = dataCallLimits;
    }

    /**
     * Settings with no limit at all.
     */
    public static PhoneLimitsSettings noLimits() {
        final LimitValues<Integer> none = new LimitValues<>(0, 0, 0);
        return new PhoneLimitsSettings(none, none, none, none, new LimitValues<>(0L, 0L, 0L));
    }

    public LimitValues<Integer> getIncomingCallLimits() {
        return incomingCallLimits;
    }

    public LimitValues<Integer> getOutgoingCallLimits() {
        return outgoingCallLimits;
    }

    public LimitValues<Integer> getIncomingSmsLimits() {
        return incomingSmsLimits;
    }

    public LimitValues<Integer> getOutgoingSmsLimits() {
        return outgoingSmsLimits;
    }

    public LimitValues<Long> getDataCallLimits() {
        return dataCallLimits;
    }
}
