/*
 * Download lifecycle events BaseResourceManager sends to each registered ProgressHandler.
 */
package net.quaritor.mobicontrol.resource;

public enum ProgressState
{
    INIT,
    DOWNLOAD_START,
    DOWNLOAD_PROGRESS,
    DOWNLOAD_END,
    DOWNLOAD_CANCELED,
    DOWNLOAD_ERROR,
    END
}
