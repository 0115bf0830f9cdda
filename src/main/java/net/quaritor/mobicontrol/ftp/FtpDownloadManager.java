package net.quaritor.mobicontrol.ftp;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

import org.apache.commons.net.ftp.FTPClient;
import org.jetbrains.annotations.NotNull;

/**
 * Downloads files from an FTP server.
 */
public class FtpDownloadManager implements DownloadManager {

    private final Logger logger;

    @Inject
    public FtpDownloadManager(@NotNull final Logger logger) {
        Assert.notNull(logger, "logger parameter can't be null.");
        this.logger = logger;
    }

    @Override
    public boolean download(@NotNull final String url, @NotNull final String localPath) {
        boolean result = false;
        FTPClient client = null;
        final File file = new File(localPath);
        try {
            final URI uri = new URI(url);
            client = FtpConnection.open(uri);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            final OutputStream out = new FileOutputStream(file);
            try {
                result = client.retrieveFile(uri.getPath(), out);
            } finally {
                out.close();
            }
            logger.debug("[FtpDownloadManager][download] - %s to %s, reply: %s", url, localPath, client.getReplyString());
        } catch (IOException | URISyntaxException e) {
            logger.error("[FtpDownloadManager][download] - failed to download " + url, e);
        } finally {
            if (client != null) {
                FtpConnection.close(client);
            }
        }
        if (!result) {
            file.delete();
        }
        return result;
    }
}
