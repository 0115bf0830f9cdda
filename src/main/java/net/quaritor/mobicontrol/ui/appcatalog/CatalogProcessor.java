/*
 * Reacts to app catalog events on the message bus and drives the download and install of catalog
 * apps. A tap goes through beginDownloadAndInstall. Market apps open a store chooser, while
 * enterprise apps start a DownloadResourceTask whose DownloadResourceProgressHandler turns each
 * progress step into a TASK_STATE_CHANGE bus message. Running downloads live in threadPool, keyed
 * by install URL and guarded by locking on that map. When the device comm channel is ready, a
 * delayed GetJsonAsyncTask fetches the catalog and then updates the new-item badge and managed app
 * status. Install, uninstall, installer-UI-closed and wipe messages update the UI, the device info
 * and the stored catalog.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.appcatalog.AppCatJsonProcessor;
import net.quaritor.mobicontrol.appcatalog.AppCatalogEntry;
import net.quaritor.mobicontrol.appcatalog.AppCatalogEntryState;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoService;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.appcontrol.StorageType;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.environment.FileSystem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.resource.ProgressHandler;
import net.quaritor.mobicontrol.resource.ProgressState;
import net.quaritor.mobicontrol.resource.ResourceException;
import net.quaritor.mobicontrol.resource.ResourceManager;
import net.quaritor.mobicontrol.resource.ResourceManagerProcessor;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.ui.CatalogTaskState;
import net.quaritor.mobicontrol.util.FileRight;

import org.jetbrains.annotations.NotNull;

/**
 * Processes application catalog events and broadcast messages.
 */
@Singleton
@Subscriber
public class CatalogProcessor {
    /**
     * Bundle keys for the UI_CHANGED message built in onAppInstalled.
     */
    public static final String APP_CAT_UI_CHANGED_KEY_APP_ID = "appId";
    public static final String APP_CAT_UI_CHANGED_KEY_STATE  = "state";
    /**
     * Bundle keys for TASK_STATE_CHANGE and INSTALL_CHANGED messages; BUNDLE_APP_ID uses the same
     * key string as APP_CAT_UI_CHANGED_KEY_APP_ID.
     */
    public static final String BUNDLE_APP_FILE_NAME = "fileName";
    public static final String BUNDLE_APP_ID = "appId";
    public static final String BUNDLE_APP_IS_INSTALLED = "isInstalled";
    public static final String BUNDLE_APP_PROGRESS_VALUE = "value";
    public static final String BUNDLE_APP_TITLE = "title";
    public static final String BUNDLE_APP_USER_MESSAGE = "userMessage";
    public static final String BUNDLE_CATALOG_TASK_STATE = "catalogTaskState";

    /**
     * Wait of 10 000 ms, that is 10 seconds, between a catalog fetch request in
     * downloadApplicationCatalog and the start of the fetch.
     */
    private static final int DELAY_MILLIS = 10000;

    /**
     * Handler that runs the delayed catalog fetch and posts the install-failure message.
     */
    private final Handler handler;
    private final AgentManager agentManager;
    private final MessageBus messageBus;
    private final Logger logger;
    /**
     * Running downloads keyed by install URL. Every access locks the map itself, so bus handlers
     * and UI calls on different threads see one consistent view. An entry is replaced when the
     * same URL is downloaded again and is not removed when its task finishes, so
     * updateInstallationStatus checks the task status rather than mere presence.
     */
    private final Map<String, AsyncTask> threadPool = new HashMap<>();
    private final Environment environment;
    private final ResourceManagerProcessor resourceProcessor;
    private final FileSystem fileSystem;
    private final ApplicationInstallationService installationService;
    private final AppCatalogStorage appCatalogStorage;
    private final Context context;
    private final ApplicationInstallationInfoService installationInfoService;
    private final AppCatJsonProcessor appCatJsonProcessor;

    public static final String MARKET_DETAILS_URL = "market://details?id=";

    @SuppressWarnings("checkstyle:parametername")
    @Inject
    public CatalogProcessor(@NotNull final ApplicationInstallationInfoService installationInfoService, @NotNull final Context applicationContext,
                            @NotNull final ResourceManagerProcessor resourceProcessor, @NotNull final AppCatalogStorage appCatalogStorage,
                            @NotNull final ApplicationInstallationService installService, @NotNull final AgentManager agentManager,
                            @NotNull final Environment environment, @NotNull final FileSystem fileSystem, @NotNull final MessageBus messageBus, @NotNull final Logger logger, final Handler handler, @NotNull final AppCatJsonProcessor appCatJsonProcessor) {
        // Stores the collaborators only; no work starts until a bus message or a public call
        // arrives.
        this.installationInfoService = installationInfoService;
        this.resourceProcessor = resourceProcessor;
        this.appCatalogStorage = appCatalogStorage;
        this.installationService = installService;
        this.agentManager = agentManager;
        this.environment = environment;
        this.fileSystem = fileSystem;
        this.messageBus = messageBus;
        this.context = applicationContext;
        this.logger = logger;
        this.handler = handler;
        this.appCatJsonProcessor = appCatJsonProcessor;
    }

    /**
     * Called when user taps on application catalog item.
     *
     * @param entry {@link AppCatalogEntry} info file.
     * @throws IOException          Could not download.
     * @throws InterruptedException Could not download.
     */
    public void beginDownloadAndInstall(final AppCatalogEntry entry) throws IOException, InterruptedException {
        logger.debug("[AppCat] Beginning %s app download for package {%s} ..", entry.isMarketApp() ? "market" : "enterprise", entry.getAppId());
        // Clears the entry's new status in storage whichever path follows, even if no download
        // starts.
        appCatalogStorage.removeNewStatus(entry);
        if (entry.isMarketApp()) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(MARKET_DETAILS_URL + entry.getAppId()));
            // A chooser lets the user pick the store app; its title is the localized open-item
            // text, a space and the app id.
            final Intent intentChooser = Intent.createChooser(intent, context.getString(R.string.app_catalog_open_item) + ' ' + entry.getAppId());
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-activity context such as the application context held here.
            intentChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentChooser);
        } else {
            String installUrl = entry.getInstallUrl();
            String appId = entry.getAppId();
            // An enterprise entry without an install URL does nothing beyond the status change
            // above.
            if (!TextUtils.isEmpty(installUrl)) {
                startNewDownload(appId, installUrl);
            }
        }
    }

    /**
     * Installs a downloaded APK to internal memory. An ApplicationServiceException is logged and
     * reported as false, so callers only ever see a boolean.
     */
    public boolean installApplication(final String localFileName) {
        logger.debug("[CatalogProcessor][installApplication] - installing enterprise APK %s ...", localFileName);
        boolean installed = false;
        try {
            installed = installationService.installApplication(localFileName, StorageType.INTERNAL_MEMORY);
        } catch (final ApplicationServiceException ex) {
            logger.error("[CatalogProcessor][installApplication] - failed!", ex);
        }

        return installed;
    }

    private void startNewDownload(final String appId, final String url) throws InterruptedException, IOException {
        Uri link = Uri.parse(url);
        List<String> segments = link.getPathSegments();
        String appName = segments.get(segments.size() - 1);
        String pathToFile = environment.getAppDataTmpFolder() + appName;
        File file = new File(pathToFile);

        AsyncTask info = checkExisting(url);
        if (info != null) {
            // cancel(false) does not interrupt the worker thread; the old task's onCancelled
            // interrupts its resource manager instead.
            info.cancel(false);
            removeItem(url);
        }

        ResourceManager resource;
        try {
            resource = resourceProcessor.fromString(url);
            resource.addProgressHandler(new DownloadResourceProgressHandler(context, file, appId, messageBus));
        } catch (URISyntaxException ex) {
            throw new IOException(ex.getMessage());
        }

        // The task is stored before execute, so updateInstallationStatus can see it as soon as it
        // starts.
        AsyncTask<Object, Void, Void> task = new DownloadResourceTask(resource, fileSystem, logger);
        addItem(url, task);
        task.execute(file);
    }

    /**
     * Returns the task registered for the URL, or null if there is none.
     */
    private AsyncTask checkExisting(final String fileName) {
        synchronized (threadPool) {
            return threadPool.get(fileName);
        }
    }

    private void addItem(final String fileName, final AsyncTask thread) {
        synchronized (threadPool) {
            threadPool.put(fileName, thread);
        }
    }

    private void removeItem(final String fileName) {
        synchronized (threadPool) {
            threadPool.remove(fileName);
        }
    }

    /**
     * Marks a catalog entry INSTALLING while its install URL has a task that is still pending or
     * running. The map lock is held across the whole scan so no task is added or replaced midway.
     * The nested lock in checkExisting is taken again by the same thread, which Java monitors
     * allow.
     */
    public void updateInstallationStatus() {
        synchronized (threadPool) {
            if (!threadPool.isEmpty()) {
                for (AppCatalogEntry ace : appCatalogStorage.getAppCatalogCache().getFullAppCatEntries()) {
                    final AsyncTask task = checkExisting(ace.getInstallUrl());
                    if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                        ace.setState(AppCatalogEntryState.INSTALLING);
                    }
                }
            }
        }
    }

    /**
     * Broadcasts INSTALL_CHANGED with the app id and whether the package is now installed; only
     * enterprise apps reach this method.
     */
    private void notifyUser(AppCatalogEntry appCatalogEntry, boolean isPackageInstalled) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_APP_ID, appCatalogEntry.getAppId());
        bundle.putBoolean(BUNDLE_APP_IS_INSTALLED, isPackageInstalled);
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.appcatalog.INSTALL_CHANGED", null, bundle));
    }


    /**
     * Populate internal managed apps list from app catalog.
     */
    private void populateManagedAppsFromCatalog() {
        // Only installed entries are refreshed, and only the mandatory ones among them are passed
        // on, so notifyCatalogPackageAvailable always sends BLOCK_UNINSTALL from here.
        for (AppCatalogEntry appCatalogEntry : appCatalogStorage.getAppCatalogCache().getFullAppCatEntries()) {
            if (appCatalogEntry.isAppInstalled()) {
                installationInfoService.refreshManagedApplicationStatus(appCatalogEntry.getAppId());
                if (appCatalogEntry.isMandatory()) {
                    notifyCatalogPackageAvailable(appCatalogEntry);
                }
            }
        }
    }

    /**
     * Catch a message when server communication is established.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void onDeviceCommReady(final Message msg) {
        // Each device-ready message schedules another delayed catalog fetch.
        downloadApplicationCatalog();
    }

    /**
     * Get application catalog items from server storage.
     */
    public void downloadApplicationCatalog() {

        // The callback runs on the main thread from onPostExecute whether or not the fetch
        // succeeded, so the badge and the managed app status are rebuilt from whatever the cache
        // then holds.
        final GetJsonCallback getJsonCallback = new GetJsonCallback() {
            @Override
            public void onDownloadComplete() {

                updateBadge();
                populateManagedAppsFromCatalog();
            }
        };

        // The task is created inside the delayed runnable, so every fetch gets a fresh AsyncTask,
        // since an AsyncTask can be executed only once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GetJsonAsyncTask(appCatalogStorage, logger, appCatJsonProcessor, getJsonCallback).execute("");
            }
        }, DELAY_MILLIS);
    }

    /**
     * Counts the entries still marked new; for example, 3 new entries out of 10 stores a badge
     * count of 3.
     */
    private void updateBadge() {
        int count = 0;
        for (AppCatalogEntry enrty : appCatalogStorage.getAppCatalogCache().getFullAppCatEntries()) {
            if (enrty.isNew()) {
                count++;
            }
        }
        appCatalogStorage.updateNewItemCount(count);
    }

    @Subscribe(@To("net.quaritor.mobicontrol.appcontrol.INSTALLATION_UI_CLOSED"))
    public void onInstallationUiClosed(final Message message) {
        // Reads the package name from the message's package extra and looks it up in the catalog
        // cache.
        final String packageName = message.getExtraData().getString("package");
        Optional<AppCatalogEntry> entry = appCatalogStorage.getAppCatalogCache().getAppCatalogEntry(packageName);

        logger.debug("[CatalogProcessor][onInstallationUiClosed] Installation of %s has UI closed", packageName);
        // The installer UI closing while the package is still missing counts as a failed install;
        // packages outside the catalog are ignored.
        final boolean isNotInstalled = !installationInfoService.isApplicationInstalled(packageName);
        if (entry.isPresent() && isNotInstalled) {
            handleAppInstallationFailed(entry.get());
        }
    }

    /**
     * Sets the entry to INSTALL_FAILED and sends a TASK_STATE_CHANGE with the same keys as a
     * download step, with the install URL in the file-name slot. The send is posted to the
     * handler, so it happens on the handler's thread after this method returns.
     */
    private void handleAppInstallationFailed(AppCatalogEntry entry) {
        entry.setState(AppCatalogEntryState.INSTALL_FAILED);
        final Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_APP_ID, entry.getAppId());
        bundle.putString(BUNDLE_APP_FILE_NAME, entry.getInstallUrl());
        bundle.putString(BUNDLE_APP_USER_MESSAGE, "");
        bundle.putString(BUNDLE_APP_TITLE, entry.getName());
        bundle.putInt(BUNDLE_CATALOG_TASK_STATE, CatalogTaskState.INSTALL_FAILED.toInt());

        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("[CatalogProcessor][handleAppInstallationFailed] Updating status");
                messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.appcatalog.TASK_STATE_CHANGE", null, bundle));
            }
        });
    }

    /**
     * Application installed.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    public void onAppInstalled(final Message message) {
        // Catalog events are handled only once the agent has a connection configuration.
        if (agentManager.hasConnectionConfiguration()) {
            final String packageName = message.getExtraData().getString("package");
            // Looks up the stored entries, matching the package name without regard to case.
            AppCatalogEntry appCatalogEntry = findFromStorage(packageName);
            if (appCatalogEntry != null && appCatalogEntry.getAppId().equalsIgnoreCase(packageName)) {

                logger.debug("[AppCat][onAppInstalled] Found entry in catalog, " +
                             "info={isMarket:%s, isMandatory:%s, isInstalled:%s}", appCatalogEntry.isMarketApp(),
                             appCatalogEntry.isMandatory(), appCatalogEntry.isAppInstalled());

                final Bundle bundle = new Bundle();
                bundle.putString(APP_CAT_UI_CHANGED_KEY_APP_ID, appCatalogEntry.getAppId());
                bundle.putString(APP_CAT_UI_CHANGED_KEY_STATE, AppCatalogEntryState.INSTALLED.name());
                // Tells the UI that the entry is now INSTALLED, then asks for the device info to
                // be sent.
                messageBus.sendMessageAsync(Message.forDestinationAndAction("net.quaritor.mobicontrol.appcatalog.UI_CHANGED", null, bundle));

                messageBus.sendMessageAsync(ServiceCommand.SEND_DEVICEINFO.asMessage());

                // Managed status is refreshed before the package is announced, so the
                // BLOCK_UNINSTALL or PACKAGE_INSTALLED.mdm message follows the refresh.
                installationInfoService.refreshManagedApplicationStatus(packageName);

                // Only enterprise apps get the INSTALL_CHANGED notice; market apps still get the
                // UI and device info updates above.
                if (!appCatalogEntry.isMarketApp()) {
                    notifyUser(appCatalogEntry, true);
                }

                notifyCatalogPackageAvailable(appCatalogEntry);
            }
        }
    }

    /**
     * Application uninstalled.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED"))
    public void onAppUninstalled(final Message message) {
        // Uses the same connection guard and case-insensitive match as onAppInstalled.
        if (agentManager.hasConnectionConfiguration()) {
            final String packageName = message.getExtraData().getString("package");
            AppCatalogEntry appCatalogEntry = findFromStorage(packageName);

            if (appCatalogEntry != null && appCatalogEntry.getAppId().equalsIgnoreCase(packageName)) {

                logger.debug("[AppCat][onAppUninstalled] Found entry in catalog, " +
                             "info={isMarket:%s, isMandatory:%s, isInstalled:%s}", appCatalogEntry.isMarketApp(),
                             appCatalogEntry.isMandatory(), appCatalogEntry.isAppInstalled());

                // This UI_CHANGED carries no app id or state, unlike the one sent after an
                // install, and no managed status refresh or block message follows.
                messageBus.sendMessageAsync("net.quaritor.mobicontrol.appcatalog.UI_CHANGED");
                messageBus.sendMessageAsync(ServiceCommand.SEND_DEVICEINFO.asMessage());

                if (!appCatalogEntry.isMarketApp()) {
                    notifyUser(appCatalogEntry, false);
                }
            }
        }
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe(final Message message) {
        // A wipe clears the stored catalog; tasks in threadPool are left untouched.
        appCatalogStorage.clear();
    }

    /**
     * Mandatory entries get BLOCK_UNINSTALL and all others get PACKAGE_INSTALLED.mdm, both with
     * the app id under the package key.
     */
    private void notifyCatalogPackageAvailable(AppCatalogEntry appCatalogEntry) {
        final Bundle params = new Bundle();
        params.putString("package", appCatalogEntry.getAppId());
        if (appCatalogEntry.isMandatory()) {
            messageBus.sendMessageAsync(Message.forDestinationAndAction("net.quaritor.mobicontrol.BLOCK_UNINSTALL", null, params));
        } else {
            messageBus.sendMessageAsync(Message.forDestinationAndAction("net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm", null, params));
        }
    }

    /**
     * Reads entries from storage rather than the in-memory cache and returns the first id that
     * matches ignoring case, or null; for example, Com.Example matches com.example.
     */
    private AppCatalogEntry findFromStorage(String packageName) {
        List<AppCatalogEntry> appCatalogEntryList = appCatalogStorage.getAppCatalogEntriesFromStorage();
        for (AppCatalogEntry entry : appCatalogEntryList) {
            if (entry.getAppId().equalsIgnoreCase(packageName)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Turns the progress callbacks of one download into TASK_STATE_CHANGE messages; each message
     * carries the full file path under the file-name key.
     */
    private static final class DownloadResourceProgressHandler implements ProgressHandler {

        private final File file;
        private final Context context;
        private final String appId;
        private final MessageBus messageBus;

        DownloadResourceProgressHandler(final Context context, final File file, final String appId, final MessageBus messageBus) {
            this.file = file;
            this.context = context;
            this.appId = appId;
            this.messageBus = messageBus;
        }

        @Override
        public void notify(final ProgressState type, final Object... values) {
            // The path goes into the bundle and the bare name into the user-visible text.
            String filePath = file.getPath();
            String fileName = file.getName();
            switch (type) {
                case INIT:
                    notifyUI(CatalogTaskState.INIT,
                            appId,
                            filePath,
                            context.getString(R.string.str_toast_download_started, fileName));
                    break;
                case DOWNLOAD_START:
                    // DOWNLOAD_START and DOWNLOAD_PROGRESS expect an Integer as the first value. A
                    // missing value throws an index error, and a null value fails when it is
                    // unboxed into notifyUI's int.
                    Integer lengthInKb = (Integer) values[0];
                    notifyUI(CatalogTaskState.DOWNLOAD_START,
                            appId,
                            filePath,
                            context.getString(R.string.str_toast_download_started, fileName),
                            lengthInKb);
                    break;
                case DOWNLOAD_PROGRESS:
                    Integer downloadedInKb = (Integer) values[0];
                    notifyUI(CatalogTaskState.DOWNLOAD_PROGRESS,
                            appId,
                            filePath,
                            fileName,
                            downloadedInKb);
                    break;
                case DOWNLOAD_END:
                    notifyUI(CatalogTaskState.DOWNLOAD_END,
                            appId,
                            filePath,
                            context.getString(R.string.str_toast_download_started, fileName));
                    break;
                case DOWNLOAD_ERROR:
                    notifyUI(CatalogTaskState.DOWNLOAD_ERROR,
                            appId,
                            filePath,
                            context.getString(R.string.str_download_error, fileName));
                    break;
                case DOWNLOAD_CANCELED:
                    // The partial file is deleted before the UI is told that the download was
                    // cancelled; the result of the delete is ignored.
                    file.delete();
                    notifyUI(CatalogTaskState.DOWNLOAD_CANCELED,
                            appId,
                            filePath,
                            context.getString(R.string.str_download_was_canceled, file.getName()));
                    break;
                default:
                    break;
            }
        }

        /**
         * Every state message shares one localized title; states without a value send 0 through
         * the shorter overload.
         */
        private void notifyUI(final CatalogTaskState messageId, final String appId, final String fileName, final String userMessage, final int value) {
            final Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_CATALOG_TASK_STATE, messageId.toInt());
            bundle.putString(BUNDLE_APP_ID, appId);
            bundle.putString(BUNDLE_APP_FILE_NAME, fileName);
            bundle.putString(BUNDLE_APP_TITLE, context.getString(R.string.str_download_progress_title));
            bundle.putString(BUNDLE_APP_USER_MESSAGE, userMessage);
            bundle.putInt(BUNDLE_APP_PROGRESS_VALUE, value);
            messageBus.sendMessageAsync(Message.forDestinationAndAction("net.quaritor.mobicontrol.appcatalog.TASK_STATE_CHANGE", null, bundle));
        }

        private void notifyUI(final CatalogTaskState messageId, final String appId, final String fileName, final String userMessage) {
            notifyUI(messageId, appId, fileName, userMessage, 0);
        }

    }

    /**
     * Downloads each given File through its resource manager on the AsyncTask background thread;
     * startNewDownload passes exactly one file.
     */
    private static final class DownloadResourceTask extends AsyncTask<Object, Void, Void> {
        private final ResourceManager resourceManager;
        private final FileSystem fileSystem;
        private final Logger logger;

        DownloadResourceTask(final ResourceManager resourceManager, final FileSystem fileSystem, final Logger logger) {
            this.resourceManager = resourceManager;
            this.fileSystem = fileSystem;
            this.logger = logger;
        }

        @Override
        protected Void doInBackground(final Object... files) {
            for (final Object obj : files) {
                File file = (File) obj;
                try {
                    resourceManager.downloadResource(file);
                    // Permissions are widened only after a successful download, and the file is
                    // then marked for removal when the process's JVM exits.
                    fileSystem.grantPermissions(file, FileRight.RWU_RWG_RWO);
                    file.deleteOnExit();
                } catch (final ResourceException ex) {
                    logger.error("Download exception:", ex);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            resourceManager.interrupt();
        }
    }
}
