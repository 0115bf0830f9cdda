package net.quaritor.mobicontrol.resource;

/**
 * Implementation of this interface gets notified about current download progress.
 */
public interface ProgressHandler
{
    /**
     * BaseResourceManager passes a KB count as values[0] for DOWNLOAD_START and DOWNLOAD_PROGRESS;
     * other states get no values.
     */
    void notify(ProgressState state, Object... values);
}
