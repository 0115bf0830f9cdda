/*
 * Enumerates stages of a download, from process start to failure.
 */
package net.quaritor.mobicontrol.resource;

public enum ProgressType
{
    START_PROCESS,
    START_DOWNLOAD,
    DOWNLOADING,    // downloading
    END_DOWNLOAD,
    INTERRUPTED_DOWNLOAD,
    ERROR_DOWNLOAD
}
