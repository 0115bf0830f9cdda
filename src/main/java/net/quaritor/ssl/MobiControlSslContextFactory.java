/*
 * Singleton that builds a TLS SSLContext per host, wiring in a trust manager created for that
 * host, so every handshake through the context is judged by DeploymentServerX509TrustManager.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;

@Singleton
public class MobiControlSslContextFactory implements SslContextFactory {

    private DefaultX509TrustManagerProvider defaultX509TrustManagerProvider;

    @Inject
    public MobiControlSslContextFactory(DefaultX509TrustManagerProvider defaultX509TrustManagerProvider) {
        this.defaultX509TrustManagerProvider = defaultX509TrustManagerProvider;
    }

    @Override
    public SSLContext getContext(@NotNull String hostName) throws NoSuchAlgorithmException, KeyManagementException {

        SSLContext originalTls = SSLContext.getInstance("TLS");
        KeyManager[] keyManager = null;
        X509TrustManager trustManager = defaultX509TrustManagerProvider.createForHost(hostName);
        originalTls.init(keyManager, new TrustManager[]{trustManager}, new SecureRandom());

        return originalTls;
    }
}
