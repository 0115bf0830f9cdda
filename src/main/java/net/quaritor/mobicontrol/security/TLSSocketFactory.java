/*
 * Supplies TLS sockets whose server certificates are checked by an injected X509TrustManager. On
 * first use it builds an SSLContext around that manager, and it forwards every SSLSocketFactory
 * call to the resulting factory. If the TLS context cannot be created or initialised, the failure
 * is logged at debug level and the platform's default HTTPS socket factory is used instead. Socket
 * creation then still works, but without the custom trust manager. The delegate is built lazily
 * and only once, under the instance lock.
 */
package net.quaritor.mobicontrol.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class TLSSocketFactory extends SSLSocketFactory {
    /**
     * Filled lazily by getSslSocketFactory; it stays null until the first socket or cipher-suite
     * request.
     */
    private SSLSocketFactory sslSocketFactory;
    private final X509TrustManager mobiControlTrustManager;
    private final Logger logger;

    public TLSSocketFactory(@NotNull final X509TrustManager trustManager, @NotNull final Logger logger) {
        mobiControlTrustManager = trustManager;
        this.logger = logger;
    }

    private SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented; only the supplied trust
            // manager decides which server chains are accepted.
            context.init(null, new TrustManager[]{mobiControlTrustManager}, new SecureRandom());
            factory = context.getSocketFactory();
        } catch (final NoSuchAlgorithmException e) {
            logger.debug(e.getMessage(), e);
        } catch (final KeyManagementException e) {
            logger.debug(e.getMessage(), e);
        }

        // Reached when either exception was caught; the fallback is HttpsURLConnection's default
        // factory, which does not use the custom trust manager.
        if (factory == null) {
            factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        }

        return factory;
    }

    /**
     * Synchronized so that concurrent first calls build the context only once; later calls return
     * the cached delegate, including a cached fallback.
     */
    private synchronized SSLSocketFactory getSslSocketFactory() {
        if (sslSocketFactory == null) {
            sslSocketFactory = getSSLSocketFactory();
        }
        return sslSocketFactory;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return getSslSocketFactory().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return getSslSocketFactory().getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        return getSslSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSslSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return getSslSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        return getSslSocketFactory().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return getSslSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return getSslSocketFactory().createSocket(address, port, localAddress, localPort);
    }
}
