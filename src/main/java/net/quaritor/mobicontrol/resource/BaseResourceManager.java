/*
 * Downloads a resource to a file and reports progress to registered ProgressHandlers. Subclasses
 * implement doDownload by opening a connection and passing it to save. save streams the body in
 * chunks of up to 512 KB, reports progress in kilobytes and stops early once interrupt sets the
 * shared flag. downloadResource wraps doDownload with INIT and END events, plus a DOWNLOAD_ERROR
 * event on ResourceException. downloadWithoutNotifications skips those wrapper events, though save
 * still notifies.
 */
package net.quaritor.mobicontrol.resource;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base class of any resource downloading.
 */
public abstract class BaseResourceManager implements ResourceManager
{
    private static final int BUFFER_SIZE = 512 * 1024;
    private static final int ONE_KB = 1024;
    private final Collection<ProgressHandler> handlers = new ArrayList<ProgressHandler>(1);
    /**
     * Set by interrupt and checked before each read; nothing here resets it, so every later save
     * on this instance reads nothing.
     */
    private final AtomicBoolean interrupted = new AtomicBoolean(false);
    private final URI uri;

    protected BaseResourceManager(URI uri)
    {
        this.uri = uri;
    }

    protected URI getSourceURI()
    {
        return uri;
    }

    @Override
    public void downloadWithoutNotifications(File destFile) throws ResourceException {
        doDownload(destFile);
    }

    @Override
    public void downloadResource(File destFile) throws ResourceException
    {
        try {
            notifyProgress(ProgressState.INIT);
            doDownload(destFile);
            notifyProgress(ProgressState.END);
        } catch (ResourceException ex) {
            notifyProgress(ProgressState.DOWNLOAD_ERROR);
            throw ex;
        }
    }

    protected abstract void doDownload(File destFile) throws ResourceException;

    /**
     * Save connection content to specified file and notify interested parties about current download progress.
     * @param conn  {@link HttpURLConnection}
     * @param file  Target file
     * @throws IOException
     */
    protected void save(HttpURLConnection conn, File file) throws IOException
    {
        int length = conn.getContentLength();
        // An unknown length (-1) is reported as 1024 KB; otherwise the byte count is truncated, so
        // 1,500 bytes gives 1 KB.
        int lengthInKb = length == -1 ? ONE_KB : length / ONE_KB;

        notifyProgress(ProgressState.DOWNLOAD_START, lengthInKb);

        InputStream is = null;
        OutputStream out = null;
        BufferedOutputStream os = null;
        int downloaded = 0;
        int read = 0;

        try {
            is = conn.getInputStream();
            out = new FileOutputStream(file);
            os = new BufferedOutputStream(out);
            byte[] buffer = new byte[BUFFER_SIZE];

            // Short reads and zero-byte reads keep the loop going; only end of stream, reaching
            // the declared length or the interrupt flag end it.
            while (!isDownloadInterrupted() && shouldRead(length, read, downloaded)) {
                // With a known length of 614,400 bytes, the first read asks for 524,288 and the
                // second for the remaining 90,112, so no more than the declared length is
                // requested.
                int toRead = nextReadBufferLength(length, downloaded);
                read = is.read(buffer, 0, toRead);
                if (read > 0) {
                    downloaded = handleReadBuffer(os, lengthInKb, buffer, read, downloaded);
                }
            }
        } finally {
            cleanupStreams(conn, is, out, os);
        }

        notifyProgress(ProgressState.DOWNLOAD_END);
    }

    @Override
    public void interrupt()
    {
        // Handlers hear DOWNLOAD_CANCELED before the flag is set; the save loop notices the flag
        // before its next read.
        notifyProgress(ProgressState.DOWNLOAD_CANCELED);
        interrupted.getAndSet(true);
    }

    @Override
    public void addProgressHandler(ProgressHandler handler)
    {
        handlers.add(handler);
    }

    protected void notifyProgress(ProgressState type, Object... values)
    {
        for (ProgressHandler handler : handlers) {
            handler.notify(type, values);
        }
    }

    private boolean isDownloadInterrupted()
    {
        return interrupted.get();
    }

    private int handleReadBuffer(BufferedOutputStream fos, int lengthInKb, byte[] buffer, int read,
            int lastDownloaded) throws IOException
    {
        int downloaded = lastDownloaded + read;
        int downloadedInKb = downloaded / ONE_KB;
        // Progress is capped at the total, which matters when more bytes arrive than declared or
        // when an unknown length was taken as 1024 KB.
        if (downloadedInKb > lengthInKb) {
            downloadedInKb = lengthInKb;
        }
        notifyProgress(ProgressState.DOWNLOAD_PROGRESS, downloadedInKb);

        fos.write(buffer, 0, read);
        return downloaded;
    }

    /**
     * Closes the input first, then the buffered stream so its pending bytes are flushed into the
     * file stream, then the file stream, and finally disconnects.
     */
    private static void cleanupStreams(HttpURLConnection conn, InputStream is, OutputStream out, FilterOutputStream fos)
            throws IOException
    {
        if (is != null) {
            is.close();
        }

        if (fos != null) {
            fos.close();
        }

        if (out != null) {
            out.close();
        }

        conn.disconnect();
    }

    private static int nextReadBufferLength(int length, int downloaded)
    {
        return length != -1 && downloaded + BUFFER_SIZE > length ? length - downloaded : BUFFER_SIZE;
    }

    private static boolean shouldRead(int length, int read, int downloaded)
    {
        // Stops at end of stream (-1) or once the declared length is reached; with an unknown
        // length, only end of stream ends the loop.
        return read != -1 && (downloaded < length || length == -1);
    }
}
