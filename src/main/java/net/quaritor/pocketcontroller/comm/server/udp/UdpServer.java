/*
 * Plain UDP listener on the configured port; DatagramServer does the receiving and UdpStream the
 * replies.
 */
package net.quaritor.pocketcontroller.comm.server.udp;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramSocket;

import net.quaritor.pocketcontroller.comm.ServerListener;

public class UdpServer extends DatagramServer<DatagramSocket> {
    public UdpServer(final int port, final Context context, final ServerListener listener) {
        super(port, context, listener);
    }

    @Override
    protected boolean initSocket() throws IOException {
        // The constructor binds to the port, so a port in use throws and DatagramServer sets
        // socket back to null.
        socket = new DatagramSocket(getPort());
        return true;
    }

    @Override
    protected void endSocket() {
        synchronized (syncObject) {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
