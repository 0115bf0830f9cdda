package net.quaritor.mobicontrol.ftp;

import com.google.inject.Inject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

import org.apache.commons.net.ftp.FTPClient;
import org.jetbrains.annotations.NotNull;

/**
 * Uploads a file to the FTP folder that the setting DebugReport.FtpUrl names
 * (ftp://user:password@host:port/folder); without that setting nothing is sent.
 */
public class FtpUploader {

    public static final StorageKey FTP_URL = StorageKey.forSectionAndKey("DebugReport", "FtpUrl");

    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    public FtpUploader(@NotNull final SettingsStorage settingsStorage, @NotNull final Logger logger) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    /**
     * @return true when the server stored the whole file.
     */
    public boolean upload(@NotNull final String sourcePath, @NotNull final String destinationName) {
        final String url = settingsStorage.getValue(FTP_URL).getString().orNull();
        if (url == null) {
            logger.warn("[FtpUploader][upload] - no FTP server set");
            return false;
        }
        boolean result = false;
        FTPClient client = null;
        try {
            final URI uri = new URI(url);
            client = FtpConnection.open(uri);
            final String folder = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            final InputStream in = new FileInputStream(sourcePath);
            try {
                result = client.storeFile(folder + (folder.endsWith("/") ? "" : "/") + destinationName, in);
            } finally {
                in.close();
            }
        } catch (IOException | URISyntaxException e) {
            logger.error("[FtpUploader][upload] - failed to upload " + sourcePath, e);
        } finally {
            if (client != null) {
                FtpConnection.close(client);
            }
        }
        return result;
    }
}
