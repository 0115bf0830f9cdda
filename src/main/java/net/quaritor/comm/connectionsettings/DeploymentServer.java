/*
 * Holds one server endpoint as an immutable host, port, priority and backup flag, and can parse it
 * from a "host" or "host:port" string. Its natural order puts primary servers before backups, then
 * lower priority numbers, then hosts alphabetically.
 */
package net.quaritor.comm.connectionsettings;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import net.quaritor.mobicontrol.util.NumberUtils;

/** Represents the data used for a Deployment Server. */
public class DeploymentServer implements Comparable<DeploymentServer> {

    /**
     * Used when the address string has no colon.
     */
    private static final int DEFAULT_PORT = 5494;

    private final String host;

    private final int port;

    private final int priority;

    private final boolean backup;

    public DeploymentServer(String host, int port, int priority, boolean backup) {
        this.host = host;
        this.port = port;
        this.priority = priority;
        this.backup = backup;
    }

    /**
     * Example: "srv:5000" gives host "srv" and port 5000, while "srv" gives port 5494, and the
     * priority and backup flag are stored exactly as passed.
     */
    public static DeploymentServer newInstance(String addressAndPort, int priority, boolean isBackup) {
        final String host;
        final int port;
        if (addressAndPort.contains(":")) {
            final String[] hostAndPort = addressAndPort.split(":");
            host = hostAndPort[0];
            port = NumberUtils.convertToInt(hostAndPort[1]);
        } else {
            host = addressAndPort;
            port = DEFAULT_PORT;
        }
        return new DeploymentServer(host, port, priority, isBackup);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isBackup() {
        return backup;
    }

    public String getAddress() {
        return host + ":" + port;
    }

    public SocketAddress getSocketAddress() {
        return new InetSocketAddress(host, port);
    }

    @Override
    public String toString() {
        return "DeploymentServer{" + "host='" + host + '\'' + ", port=" + port + ", priority=" + priority + ", backup=" + backup + '}';
    }

    @Override
    public int compareTo(DeploymentServer another) {
        int value = 0;
        if (backup && !another.isBackup()) {
            value = 1;
        } else if (!backup && another.isBackup()) {
            value = -1;
        }

        if (value == 0) {
            value = priority - another.getPriority();
        }

        return value == 0 ? host.compareTo(another.getHost()) : value;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeploymentServer that = (DeploymentServer) o;

        return backup == that.backup && port == that.port && priority == that.priority && !(host != null ? !host.equals(that.host) : that.host != null);

    }

    @Override
    public int hashCode() {
        int result = host != null ? host.hashCode() : 0;
        result = 31 * result + port;
        result = 31 * result + priority;
        result = 31 * result + (backup ? 1 : 0);
        return result;
    }
}
