package net.quaritor.mobicontrol.contentmanagement;

/**
 * Download state of a content library file.
 */
public enum ContentDownloadState {
    NotDownloaded,
    Queued,
    Downloaded
}
