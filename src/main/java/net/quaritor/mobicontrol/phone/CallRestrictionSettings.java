package net.quaritor.mobicontrol.phone;

import android.text.TextUtils;

/**
 * The number patterns restricting incoming and outgoing calls and SMS; an empty pattern restricts
 * nothing.
 */
public class CallRestrictionSettings {
    private final String incomingCallPattern;
    private final String outgoingCallPattern;
    private final String incomingSmsPattern;
    private final String outgoingSmsPattern;

    public CallRestrictionSettings(final String incomingCallPattern, final String outgoingCallPattern,
                                   final String incomingSmsPattern, final String outgoingSmsPattern) {
        this.incomingCallPattern = incomingCallPattern;
        this.outgoingCallPattern = outgoingCallPattern;
        this.incomingSmsPattern = incomingSmsPattern;
        this.outgoingSmsPattern = outgoingSmsPattern;
    }

    public boolean hasIncomingCallPattern() {
        return !TextUtils.isEmpty(incomingCallPattern);
    }

    public boolean hasOutgoingCallPattern() {
        return !TextUtils.isEmpty(outgoingCallPattern);
    }

    public boolean hasIncomingSmsPattern() {
        return !TextUtils.isEmpty(incomingSmsPattern);
    }

    public boolean hasOutgoingSmsPattern() {
        return !TextUtils.isEmpty(outgoingSmsPattern);
    }

    public String getIncomingCallPattern() {
        return incomingCallPattern;
    }

    public String getOutgoingCallPattern() {
        return outgoingCallPattern;
    }

    public String getIncomingSmsPattern() {
        return incomingSmsPattern;
    }

    public String getOutgoingSmsPattern() {
        return outgoingSmsPattern;
    }

    @Override
    public String toString() {
        return "CallRestrictionSettings{incomingCall='" + incomingCallPattern + "', outgoingCall='" + outgoingCallPattern
                + "', incomingSms='" + incomingSmsPattern + "', outgoingSms='" + outgoingSmsPattern + "'}";
    }
}
