package net.quaritor.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the TLS context for a connection to the given host.
 */
public interface SslContextFactory {
    SSLContext getContext(@NotNull String hostName) throws NoSuchAlgorithmException, KeyManagementException;
}
