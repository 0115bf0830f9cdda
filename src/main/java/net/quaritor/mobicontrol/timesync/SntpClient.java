package net.quaritor.mobicontrol.timesync;

import com.google.inject.Inject;

import java.io.IOException;
import java.net.InetAddress;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.util.Assert;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.NtpMessage;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks an SNTP server ("host" or "host:port") for the time, through commons-net's NTP client.
 */
public class SntpClient {
    private static final int TIMEOUT_MILLIS = 10000;

    private final Logger logger;
    private final TimeService timeService;

    @Inject
    public SntpClient(@NotNull final Logger logger, @NotNull final TimeService timeService) {
        Assert.notNull(logger, "logger parameter can't be null.");
        Assert.notNull(timeService, "timeService parameter can't be null.");
        this.logger = logger;
        this.timeService = timeService;
    }

    /**
     * The server's answer, or null when it could not be reached.
     */
    @Nullable
    public NtpMessage syncTime(@NotNull final String server) {
        final int colon = server.indexOf(':');
        final boolean hasPort = colon > 0 && colon == server.lastIndexOf(':');
        final String host = hasPort ? server.substring(0, colon) : server;
        final NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(TIMEOUT_MILLIS);
        try {
            client.open();
            final int port = hasPort ? Integer.parseInt(server.substring(colon + 1)) : NtpV3Packet.NTP_PORT;
            final TimeInfo info = client.getTime(InetAddress.getByName(host), port);
            logger.debug("[SntpClient][syncTime] - server: %s, offset: %s ms", server, info.getOffset());
            return new NtpMessage(info.getMessage(), info.getReturnTime());
        } catch (final IOException | NumberFormatException e) {
            logger.warn("[SntpClient][syncTime] - no time from %s: %s", server, e.toString());
            return null;
        } finally {
            client.close();
        }
    }

    /**
     * The device's time corrected by the offset the server's answer gives.
     */
    public long getCorrectedTime(@NotNull final NtpMessage message) {
        return timeService.getCurrentTime() + message.getOffset();
    }
}
