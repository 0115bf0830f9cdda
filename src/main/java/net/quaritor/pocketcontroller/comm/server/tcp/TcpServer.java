/*
 * Listens for TCP clients on the configured port and passes each accepted connection, as a
 * TcpStream, to the ServerListener. Listening starts on activate and is retried on every network
 * state change, but a new ServerSocket opens only when none is held or the held one is closed.
 * Each start runs a ListenerThread bound to that one socket, which accepts until the socket closes
 * or fails, then tears down and clears the shared fields if its socket is still current.
 * syncObject guards opening, closing and clearing of mServerSocket and mClientSocket.
 */
package net.quaritor.pocketcontroller.comm.server.tcp;

import android.content.Context;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import net.quaritor.pocketcontroller.comm.ServerListener;
import net.quaritor.pocketcontroller.comm.server.NetworkServer;
import net.quaritor.pocketcontroller.utils.AdbLogger;

public class TcpServer extends NetworkServer {

    private ServerSocket mServerSocket;
    private final Object syncObject = new Object();
    private Socket mClientSocket;
    private Thread mThread;

    public TcpServer(final int port, final Context context, final ServerListener listener) {
        super(port, context, listener);
    }

    @Override
    protected void handleNetworkStateChanged() {
        checkAndStartListening();
    }

    private boolean checkAndStartListening() {
        // Stays true also when a socket was already open and nothing was done; only the
        // failed-open path returns false.
        final boolean ret = true;
        // Opens a socket only when no open one is held, so repeated network events do not start a
        // second listener thread.
        if (mServerSocket == null || mServerSocket.isClosed()) {
            synchronized (syncObject) {
                try {
                    // The constructor binds at once, so a port already in use throws here and no
                    // thread starts.
                    mServerSocket = new ServerSocket(getPort());
                    mServerSocket.setReuseAddress(true);
                }
                catch (final IOException e) {
                    // Cleared so the next network event or activate tries again rather than
                    // treating a failed socket as live.
                    mServerSocket = null;
                    AdbLogger.exception(e, "Error initializing listener on TCP");
                    return false; // don't start the thread if this throws an exception
                }
            }

            // The socket is passed in, so the thread keeps working on its own socket even if
            // mServerSocket is later replaced.
            mThread = new Thread(new ListenerThread(mServerSocket));
            mThread.setName(getThreadName());
            mThread.start();
        }

        return ret;
    }

    private void stopListening() {
        AdbLogger.debug("[TcpServer.stopListening] - ENTER");
        synchronized (syncObject) {
            if (mServerSocket != null) {
                try {
                    // Closing the server socket makes a blocked accept throw, ending the listener
                    // thread.
                    mServerSocket.close();
                }
                catch (final IOException e) {
                    // ignore
                }
            }

            if (mClientSocket != null) {
                try {
                    mClientSocket.close();
                }
                catch (final IOException e) {
                    // ignore
                }
            }
        }
    }

    @Override
    public void activate() {
        // Base activation runs before listening starts; deactivate reverses the order, stopping
        // the listener before base deactivation.
        super.activate();
        checkAndStartListening();
    }

    @Override
    public void deactivate() {
        stopListening();
        super.deactivate();
    }

    private class ListenerThread implements Runnable {

        private final ServerSocket serverSocket;

        ListenerThread(final ServerSocket serverSocket) {
            this.serverSocket = serverSocket;
        }

        @Override
        public void run() {
            try {
                while (!serverSocket.isClosed()) {
                    AdbLogger.debug("[TcpServer.ListenerThread]: waiting for client connection");
                    // Only the latest client is kept in mClientSocket; earlier clients are
                    // reachable only through the TcpStream given to the listener.
                    mClientSocket = serverSocket.accept();
                    AdbLogger.debug("[TcpServer.ListenerThread]: new client connected");
                    final TcpStream tcpStream = TcpStream.fromSocket(mClientSocket);
                    listener.onConnectionEstablished(tcpStream);
                }
            }
            catch (final Exception e) {
                AdbLogger.exception(e, "[TcpServer.ListenerThread]: Error accepting connection on TCP");
            }
            finally {
                AdbLogger.debug("[TcpServer.ListenerThread]: stop listening");
                synchronized (syncObject) {
                    // A thread whose socket was replaced must not close the newer socket.
                    if (mServerSocket == serverSocket) {
                        stopListening();
                    }
                }
            }

            synchronized (syncObject) {
                if (mServerSocket == serverSocket) {
                    // Cleared so checkAndStartListening sees no socket and opens a fresh one on
                    // the next trigger.
                    mServerSocket = null;
                    mClientSocket = null;
                }
            }
        }
    }
}
