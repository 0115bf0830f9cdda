package org.apache.commons.net.ntp;

/**
 * A server's answer to an SNTP request with the time it came back; commons-net's {@link TimeInfo}
 * computes the local clock's offset from it.
 */
public class NtpMessage extends TimeInfo {
    private static final int MAX_STRATUM = 15;
    private static final double MILLIS_PER_SECOND = 1000.0;

    public NtpMessage(final NtpV3Packet message, final long returnTime) {
        super(message, returnTime, true);
    }

    /**
     * A server answer from a synchronised server (stratum 1 to 15, no alarm) with a transmit time.
     */
    public boolean isValid() {
        final NtpV3Packet message = getMessage();
        return getOffset() != null
                && message.getMode() == NtpV3Packet.MODE_SERVER
                && message.getStratum() >= 1 && message.getStratum() <= MAX_STRATUM
                && message.getLeapIndicator() != NtpV3Packet.LI_ALARM_CONDITION
                && message.getTransmitTimeStamp().ntpValue() != 0;
    }

    /**
     * How far the local clock is behind the server's, in seconds (negative when ahead).
     */
    public double getLocalTimeShift() {
        return getOffset() / MILLIS_PER_SECOND;
    }
}
