package net.quaritor.mobicontrol.wifi;

import net.quaritor.mobicontrol.util.Assert;

/**
 * Holds wifi proxy settings: host and port.
 */
public final class ProxySettings {
    private final String host;
    private final int port;

    private ProxySettings(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * The empty instance holds "" and port 0. isEmpty is true for it because the port is 0.
     */
    public static ProxySettings empty() {
        return new ProxySettings("", 0);
    }

    /**
     * Creates a new {@link ProxySettings} from the host name and the port number.
     *
     * @param host the host name or IP address of Wifi proxy.
     * @param port the port number of Wifi proxy.
     * @return the new instance of {@link ProxySettings}.
     * @throws IllegalArgumentException if any of the specified parameters are invalid: host is null or empty, port is less than or equal to 0.
     */
    public static ProxySettings fromHostAndPort(final String host, final int port) {
        Assert.hasLength(host, "host parameter can't be null or empty.");
        Assert.isTrue(port > 0, "port should be greater than zero");
        return new ProxySettings(host, port);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * The instance is empty when the host is null or the port is 0. fromHostAndPort never yields
     * an empty instance, because it rejects an empty host and ports of 0 or less.
     */
    public boolean isEmpty() {
        return (host == null) || (port == 0);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ProxySettings");
        sb.append("{host='").append(host).append('\'');
        sb.append(", port=").append(port);
        sb.append('}');
        return sb.toString();
    }
}
