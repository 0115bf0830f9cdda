package net.quaritor.mobicontrol.ui.appcatalog;

/**
 * Told when the catalog JSON has been fetched.
 */
public interface GetJsonCallback {
    void onDownloadComplete();
}
