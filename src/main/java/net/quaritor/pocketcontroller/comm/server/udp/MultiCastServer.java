/*
 * UDP listener that joins a multicast group on the configured port, so datagrams sent to that
 * group reach DatagramServer's listener thread. endSocket leaves the group before closing the
 * socket.
 */
package net.quaritor.pocketcontroller.comm.server.udp;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

import net.quaritor.pocketcontroller.comm.ServerListener;
import net.quaritor.pocketcontroller.utils.AdbLogger;

public class MultiCastServer extends DatagramServer<MulticastSocket> {
    protected final int MULTICAST_TTL = 6;
    protected final String multiCastAddr;

    public MultiCastServer(final int port, final String multiCastAddr, final Context context, final ServerListener listener) {
        super(port, context, listener);
        this.multiCastAddr = multiCastAddr;
    }

    @Override
    protected boolean initSocket() throws IOException {
        // Created unbound so address reuse can be enabled before bind, letting other sockets share
        // the port.
        socket = new MulticastSocket(null);
        socket.setReuseAddress(true);
        // Outgoing multicast datagrams cross at most 6 router hops.
        socket.setTimeToLive(MULTICAST_TTL);
        // false keeps loopback on, so this host's own multicast datagrams can be received too.
        socket.setLoopbackMode(false);    // true disables loopback
        socket.bind(new InetSocketAddress(getPort()));
        socket.joinGroup(InetAddress.getByName(multiCastAddr));
        return true;
    }

    @Override
    protected void endSocket() {
        synchronized (syncObject) {
            if (socket != null) {
                try {
                    // A failure to leave is only logged; the socket is still closed below.
                    socket.leaveGroup(InetAddress.getByName(multiCastAddr));
                }
                catch (final IOException e) {
                    AdbLogger.exception(e, "[MultiCastServer.endSocket]: error leaving multicast group");
                }

                if (socket != null) {
                    socket.close();
                }
            }
        }
    }
}
