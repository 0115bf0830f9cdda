/*
 * Plain HTTP download: converts the URI to a URL, opens and connects an HttpURLConnection and
 * hands it to save. Malformed-URL and I/O failures become ResourceException with the original
 * cause.
 */
package net.quaritor.mobicontrol.resource;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * Resource manager based on HTTP protocol.
 */
class HttpResourceManager extends BaseResourceManager
{

    public HttpResourceManager(URI uri)
    {
        super(uri);
    }

    @Override
    protected void doDownload(File destFile) throws ResourceException
    {
        try {
            URL url = getSourceURI().toURL();
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.connect();

            save(conn, destFile);
        } catch (MalformedURLException e) {
            throw new ResourceException(e.getMessage(), e);
        } catch (IOException e) {
            throw new ResourceException(e.getMessage(), e);
        }
    }
}
