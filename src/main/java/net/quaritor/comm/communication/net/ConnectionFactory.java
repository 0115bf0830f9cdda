/*
 * Creates unconnected client sockets: either a TLS socket from an SSLContext chosen by server
 * host, or a plain socket from the platform default factory. Both get the given value, in
 * milliseconds, as their SO timeout. Every checked failure is rethrown as
 * ConnectionFactoryException, so callers handle one exception type. The caller must connect the
 * socket before wrapping it in MCGuardedSocket, which rejects unconnected sockets.
 */
package net.quaritor.comm.communication.net;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import net.quaritor.comm.connectionsettings.DeploymentServer;
import net.quaritor.mobicontrol.annotation.Permission;
import net.quaritor.mobicontrol.annotation.Permissions;
import net.quaritor.ssl.SslContextFactory;

/**
 * Records that both socket factories used here need the Android INTERNET permission.
 */
@Singleton
@Permissions({
        @Permission(id = "android.permission.INTERNET", target = SocketFactory.class),
        @Permission(id = "android.permission.INTERNET", target = SSLSocketFactory.class)
})
public class ConnectionFactory {
    private final SslContextFactory sslContextFactory;

    @Inject
    public ConnectionFactory(SslContextFactory sslContextFactory) {
        this.sslContextFactory = sslContextFactory;
    }

    public Socket createSecuredSocket(DeploymentServer server, int readWriteTimeout) throws ConnectionFactoryException {

        try {
            // The host name is the only input SslContextFactory is given to choose the SSL
            // context.
            SSLContext context = sslContextFactory.getContext(server.getHost());
            SSLSocketFactory socketFactory = context.getSocketFactory();
            // The no-argument createSocket returns a socket that is not yet connected, so no
            // handshake or network traffic happens here.
            SSLSocket socket = (SSLSocket) socketFactory.createSocket();
            socket.setSoTimeout(readWriteTimeout);
            return socket;
        } catch (NoSuchAlgorithmException e) {
            throw new ConnectionFactoryException(e);
        } catch (KeyManagementException e) {
            throw new ConnectionFactoryException(e);
        } catch (UnknownHostException e) {
            // UnknownHostException and SocketException are subclasses of IOException, so their
            // catches must stay above the IOException catch for the code to compile.
            throw new ConnectionFactoryException(e);
        } catch (SocketException e) {
            throw new ConnectionFactoryException(e);
        } catch (IOException e) {
            throw new ConnectionFactoryException(e);
        }
    }

    // This method is static because it needs no SslContextFactory. A zero timeout would make reads
    // block without limit and would fail MCGuardedSocket's precondition.
    public static Socket createPlainSocket(int timeout) throws ConnectionFactoryException {
        try {
            Socket socket = SocketFactory.getDefault().createSocket();
            socket.setSoTimeout(timeout);
            return socket;
        } catch (IOException e) {
            throw new ConnectionFactoryException(e);
        }
    }


}
