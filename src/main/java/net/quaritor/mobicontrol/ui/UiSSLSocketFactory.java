package net.quaritor.mobicontrol.ui;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * TLS socket factory for the HTTP client that opens its sockets from the given SSL context, so its trust
 * managers decide which servers are accepted. The checked exceptions are those of the key store based
 * factories it stands beside.
 */
public class UiSSLSocketFactory extends SSLSocketFactory {

    public UiSSLSocketFactory(final SSLContext sslContext)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(sslContext.getSocketFactory());
    }
}
