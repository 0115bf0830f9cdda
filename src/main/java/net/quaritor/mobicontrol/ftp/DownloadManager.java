package net.quaritor.mobicontrol.ftp;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches a remote file to a local path.
 */
public interface DownloadManager {

    /**
     * @return true when the whole file was written to the local path.
     */
    boolean download(@NotNull String url, @NotNull String localPath);
}
