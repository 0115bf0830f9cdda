/*
 * Loads the app catalog from storage on a background thread, puts the full list into the catalog
 * cache and refetches icons that are missing or stale. It then runs the callback on the main
 * thread. Storage errors are logged and yield false, but the callback runs either way.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.os.AsyncTask;

import java.io.File;
import java.util.List;

import net.quaritor.mobicontrol.appcatalog.AppCatJsonProcessor;
import net.quaritor.mobicontrol.appcatalog.AppCatalogEntry;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorageException;
import net.quaritor.mobicontrol.logging.Logger;

public class GetJsonAsyncTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Three days in milliseconds: 3 × 24 × 3600 × 1000 = 259 200 000.
     */
    private final static long THREE_DAYS = 259200000;
    private final AppCatJsonProcessor processor;
    private final AppCatalogStorage appCatalogStorage;
    private final Logger logger;
    private final GetJsonCallback getJsonCallback;

    public GetJsonAsyncTask(AppCatalogStorage appCatalogStorage, Logger logger, AppCatJsonProcessor processor, GetJsonCallback getJsonCallback) {

        this.appCatalogStorage = appCatalogStorage;
        this.logger = logger;
        this.processor = processor;
        this.getJsonCallback = getJsonCallback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Null storage skips all work and reports false.
        if (appCatalogStorage != null) {
            try {
                List<AppCatalogEntry> appCatalogEntries = appCatalogStorage.getAppCatalogEntries();
                // The cache gets the complete list before any icon downloads, so the list is in
                // place even while icons are still being fetched.
                appCatalogStorage.getAppCatalogCache().setCompleteList(appCatalogEntries);
                downloadImages(appCatalogEntries);
                return true;

            } catch (AppCatalogStorageException e) {
                logger.error("Unable to configure application catalog", e);
                return false;
            }


        }
        return false;
    }

    /**
     * Returns whether any icon was requested; each request goes through the processor's HTTP
     * download into the entry's full icon path.
     */
    private boolean downloadImages(List<AppCatalogEntry> appCatalogEntries) {
        boolean wasDownloaded = false;
        for (AppCatalogEntry appCatalogEntry : appCatalogEntries) {
            File iconFile = new File(appCatalogEntry.getFullIconPath());
            // An entry without an icon URL keeps the default icon; asking for it would throw and
            // end the task before the badge and the managed applications are updated.
            if (appCatalogEntry.getIconUrls() != null && isOutdatedFile(iconFile)) {
                downloadIcon(appCatalogEntry);
                wasDownloaded = true;
            }
        }
        return wasDownloaded;
    }

    public final void downloadIcon(AppCatalogEntry item) {
        processor.downloadViaHttp(item.getIconUrls(), item.getFullIconPath());
    }

    private boolean isOutdatedFile(File file) {
        // A file is outdated when it is missing or was last changed more than three days ago; for
        // example, a file modified at time T is refetched once the current time exceeds T + 259
        // 200 000 ms.
        return !file.exists() || file.lastModified() + THREE_DAYS < System.currentTimeMillis();
    }

    @Override
    protected void onPostExecute(Boolean aJsonFetched) {
        super.onPostExecute(aJsonFetched);
        getJsonCallback.onDownloadComplete();
    }
}
