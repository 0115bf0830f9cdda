/*
 * Base for UDP listeners: subclasses supply initSocket, which must assign the shared socket field,
 * and endSocket, which closes it. Listening starts on activate and on each network state change,
 * but only when no open socket is held and the network is available. A ListenerThread bound to the
 * socket made at start receives packets one at a time into a shared buffer and passes each,
 * wrapped as a UdpStream, to the ServerListener. When receiving fails or the socket closes, the
 * thread cleans up and clears socket if it is still current, so a later trigger can open a new
 * one.
 */
package net.quaritor.pocketcontroller.comm.server.udp;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import net.quaritor.pocketcontroller.comm.ServerListener;
import net.quaritor.pocketcontroller.comm.server.NetworkServer;
import net.quaritor.pocketcontroller.utils.AdbLogger;

abstract class DatagramServer<T extends DatagramSocket> extends NetworkServer {

    /**
     * Largest datagram taken in full; receive truncates longer ones to 10240 bytes.
     */
    private final int UDP_RCV_BUFFER_LENGTH = 10240;

    protected T socket;
    protected final Object syncObject = new Object();
    private Thread thread;
    /**
     * One buffer is reused for every packet, so each packet's bytes must be taken out, as
     * UdpStream does when built, before the next receive overwrites them.
     */
    private final byte[] rcvBuffer = new byte[UDP_RCV_BUFFER_LENGTH];

    protected DatagramServer(final int port, final Context context, final ServerListener listener) {
        super(port, context, listener);
    }

    protected abstract boolean initSocket() throws IOException;

    protected abstract void endSocket();

    private boolean checkAndStartListening() {
        boolean ret = true;
        // The whole check and start run under the lock, so two triggers cannot both see a missing
        // socket and start two threads.
        synchronized (syncObject) {
        if (socket == null || socket.isClosed()) {
            if (!isNetworkAvailable()) {
                ret = false;
            }
            else {
                try {
                    // Its return value is ignored; only an exception marks failure.
                    initSocket();
                }
                catch (final IOException e) {
                    socket = null;
                    AdbLogger.exception(e, "[DatagramServer.ListenerThread]: error initializing listener on UDP");
                    return false;
                }

                // ListenerThread reads socket in its field initializer, so it must be built after
                // initSocket has set it.
                thread = new Thread(new ListenerThread());
                thread.setName(getThreadName());
                thread.start();
            }
        }
        }
        return ret;
    }

    private void stopListening() {
        AdbLogger.debug("[DatagramServer.ListenerThread]: cleaning up");
        endSocket();
    }

    @Override
    public void activate() {
        super.activate();
        checkAndStartListening();
    }

    @Override
    public void deactivate() {
        stopListening();
        super.deactivate();
    }

    @Override
    protected void handleNetworkStateChanged() {
        checkAndStartListening();
    }

    private class ListenerThread implements Runnable {
        private final T threadSocket = socket;

        @Override
        public void run() {
            try {
                while (true) {
                    // A fresh packet each turn restores the full 10240-byte length, since receive
                    // shrinks a packet's length to the size of the datagram it got.
                    final DatagramPacket packet = new DatagramPacket(rcvBuffer, UDP_RCV_BUFFER_LENGTH);
                    if (threadSocket.isClosed()) {
                        break;
                    }
                    AdbLogger.info("[DatagramServer.ListenerThread]: listening for packet");
                    threadSocket.setReceiveBufferSize(packet.getLength());
                    threadSocket.receive(packet);
                    AdbLogger.info("[DatagramServer.ListenerThread]: new packet received");
                    listener.onConnectionEstablished(UdpStream.fromDatagramPacket(packet));
                }
            }
            catch (final Exception e) {
                AdbLogger.exception(e, "[DatagramServer.ListenerThread]: error accepting connection on TCP");
            }
            finally {
                AdbLogger.debug("[DatagramServer.ListenerThread]: stop listening");
                // Cleared after cleanup so checkAndStartListening can create a new socket, unless
                // a newer socket has already replaced this thread's one.
                synchronized (syncObject) {
                    // Only the thread whose socket is still current cleans up; endSocket takes the
                    // same lock again, which the reentrant monitor allows.
                    if (socket == threadSocket) {
                        stopListening();
                        socket = null;
                    }
                }
            }
        }
    }
}
