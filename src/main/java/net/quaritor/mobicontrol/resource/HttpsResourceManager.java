/*
 * HTTPS download that installs a caller-supplied TLS socket factory and 10-second read and connect
 * timeouts on the connection before connecting, then streams the body through save.
 */
package net.quaritor.mobicontrol.resource;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import net.quaritor.mobicontrol.security.TLSSocketFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Resource manager based on HTTPS protocol.
 */
class HttpsResourceManager extends BaseResourceManager
{

    private final TLSSocketFactory socketFactory;

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;

    public HttpsResourceManager(@NotNull URI uri, @NotNull TLSSocketFactory socketFactory)
    {
        super(uri);
        this.socketFactory = socketFactory;
    }

    @Override
    protected void doDownload(File destFile) throws ResourceException
    {
        URL url;
        try {
            // The URL is converted apart from the connection, so a malformed URI is reported
            // before any network work.
            url = getSourceURI().toURL();
        }
        catch (MalformedURLException e) {
            throw new ResourceException(e.getMessage(), e);
        }

        try {
            // The cast assumes an https URL; ResourceManagerProcessor creates this class only for
            // that scheme.
            HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();

            // Must come before connect, since the factory is used for the TLS handshake.
            conn.setSSLSocketFactory(socketFactory);

            conn.setDoInput(true);

            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);

            conn.connect();

            save(conn, destFile);
        }
        catch (IOException e) {
            throw new ResourceException(e.getMessage(), e);
        }
    }
}
