/*
 * Receives app-catalog bus messages and turns them into feedback for one Activity: row state
 * changes, a download progress bar, toasts, install notifications and an orientation lock held
 * while a download runs. receive routes each of four destinations to a handler that unpacks the
 * message's extra Bundle. Task-state messages drive doHandleTask: DOWNLOAD_START locks orientation
 * and opens the bar, DOWNLOAD_PROGRESS advances it, and DOWNLOAD_END or an error or cancel closes
 * the bar and releases the lock, then installs through CatalogProcessor or reports failure. Every
 * row update goes through doUiChange, which hands the UiUpdater call to UiHelper.runOnUiThread.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.common.base.Optional;

import java.io.IOException;

import net.quaritor.mobicontrol.appcatalog.AppCatalogEntry;
import net.quaritor.mobicontrol.appcatalog.AppCatalogEntryState;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.notification.NotificationMessage;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.ui.CatalogTaskState;
import net.quaritor.mobicontrol.ui.UiHelper;

import org.jetbrains.annotations.NotNull;

class AppCatalogStateChangeListener implements MessageListener {

    /**
     * The four destinations this listener handles; each string matches one branch in receive, so
     * adding a destination here also needs a branch there or its messages are dropped.
     */
    static final String[] DESTINATIONS = new String[]{
            "net.quaritor.mobicontrol.appcatalog.UI_CHANGED",
            "net.quaritor.mobicontrol.appcatalog.INSTALL_CHANGED",
            "net.quaritor.mobicontrol.appcatalog.TASK_STATE_CHANGE",
            "net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD"
    };

    /**
     * Keeps only the low 16 bits of the per-app value when a notification id is built.
     */
    private static final int INSTALLED_APP_ID_MASK = 0xFFFF;
    /**
     * Fixed high bits shared by every install notification id; the masked per-app value is OR-ed
     * into the low 16 bits.
     */
    private static final int INSTALLED_NOTIFY_BASE_ID = 0xBEEF0000;

    /**
     * The reverse orientation constants exist only from SDK level 9, so on level 8 and below the
     * plain landscape and portrait values are used instead.
     */
    private static final int SCREEN_ORIENTATION_REVERSE_LANDSCAPE =
            Build.VERSION.SDK_INT > 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    private static final int SCREEN_ORIENTATION_REVERSE_PORTRAIT =
            Build.VERSION.SDK_INT > 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private final Activity activity;
    private final Logger logger;
    private final NotificationMessageManager notificationMessageManager;
    private final UiUpdater uiUpdater;
    private final CatalogProcessor catalogProcessor;
    private final AppCatalogStorage appCatalogStorage;
    private final ApkProgressBarManager progressBarManager;

    AppCatalogStateChangeListener(
            final Activity activity,
            final Logger logger,
            final NotificationMessageManager notificationMessageManager,
            final CatalogProcessor catalogProcessor,
            final AppCatalogStorage appCatalogStorage,
            final UiUpdater uiUpdater) {
        this.activity = activity;
        this.logger = logger;
        this.notificationMessageManager = notificationMessageManager;
        this.uiUpdater = uiUpdater;
        this.catalogProcessor = catalogProcessor;
        this.appCatalogStorage = appCatalogStorage;

        // Owned by this listener and built from the same Activity; INIT, DOWNLOAD_START,
        // DOWNLOAD_PROGRESS and the end or error cases all drive this one instance.
        this.progressBarManager = new ApkProgressBarManager(activity);
    }


    /**
     * Dispatches on destination; a message matching none of the four is ignored without error.
     */
    @Override
    public void receive(final Message message) throws MessageListenerException {
        if (message.isSameDestination("net.quaritor.mobicontrol.appcatalog.UI_CHANGED")) {
            handleUiChanged(message);
        } else if (message.isSameDestination("net.quaritor.mobicontrol.appcatalog.INSTALL_CHANGED")) {
            handleInstallChanged(message);
        } else if (message.isSameDestination("net.quaritor.mobicontrol.appcatalog.TASK_STATE_CHANGE")) {
            handleStateChange(message);
        } else if (message.isSameDestination("net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD")) {
            handleDownload(message);
        }

    }

    /**
     * Looks the entry up in the storage cache by the "appId" extra and starts download and install
     * through installApp; an id absent from the cache is only logged.
     */
    private void handleDownload(final Message message) {
        final String appId = message.getExtraData().getString("appId");

        final Optional<AppCatalogEntry> op = appCatalogStorage.getAppCatalogCache().getAppCatalogEntry(appId);
        if (op.isPresent()) {
            installApp(op.get());
        } else {
            logger.debug("[AppCatalogStateChangeListener][handleDownload] unable to download %s, it does not exist", appId);
        }

    }

    /**
     * Bundle.getInt returns 0 when "catalogTaskState" is missing, so the state then comes from
     * CatalogTaskState.fromInt(0).
     */
    private void handleStateChange(final Message message) {
        final Bundle bundle = message.getExtraData();
        final String appId = bundle.getString("appId");
        final String fileName = bundle.getString("fileName");
        final String userMessage = bundle.getString("userMessage");
        final String title = bundle.getString("title");
        final int catalogTaskState = bundle.getInt("catalogTaskState");
        final CatalogTaskState task = CatalogTaskState.fromInt(catalogTaskState);
        logger.info("[AppCatalogUiChangedListener][handleStateChange] message[%s] for [%s]", task, fileName);

        doHandleTask(bundle, appId, fileName, userMessage, title, task);

    }

    /**
     * A missing "isInstalled" extra reads as false, which cancels the app's notification instead
     * of posting one.
     */
    private void handleInstallChanged(final Message message) {
        final Bundle bundle = message.getExtraData();

        final String appId = bundle.getString("appId");
        final boolean installed = bundle.getBoolean("isInstalled");

        notifyAppInstallStateChanged(appId, installed);
    }


    private void handleUiChanged(final Message message) {
        final String packageName = message.getExtraData().getString("appId");
        final String entryStateString = message.getExtraData().getString("state");
        // Enum.valueOf throws IllegalArgumentException for an unknown state name and
        // NullPointerException when "state" is absent, so the message fails before any UI work.
        final AppCatalogEntryState appCatalogEntryState = AppCatalogEntryState.valueOf(entryStateString);

        doUiChange(packageName, appCatalogEntryState);
    }

    /**
     * The update is wrapped in a Runnable for UiHelper.runOnUiThread; a null or empty package name
     * is dropped inside the Runnable, so no row is touched.
     */
    private void doUiChange(final String packageName, final AppCatalogEntryState appCatalogEntryState) {
        UiHelper.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(packageName)) {
                    uiUpdater.onEntryStateChanged(packageName, appCatalogEntryState);
                }
            }
        });
    }


    /**
     * Installed: posts an auto-cancelling, vibrating notification whose intent launches the app,
     * then a shortcut toast. Not installed: cancels the notification with the same id. Because the
     * id is derived only from appId, cancel finds the notification that publish posted.
     */
    private void notifyAppInstallStateChanged(final String appId, final boolean installed) {
        final int notificationId = getNotificationIdFromEntry(appId);

        if (installed) {
            final Intent notificationIntent = activity.getPackageManager().getLaunchIntentForPackage(appId);
            if (notificationIntent == null) {
                // we don't have a launch intent, no need showing a notification
                return;
            }

            final NotificationMessage installMessage = NotificationMessage.builder()
                    .withTitle(getInstalledAppName(appId))
                    .withMessage(activity.getString(R.string.str_app_successfully_installed))
                    .withIntent(notificationIntent)
                    .withId(notificationId)
                    .shouldAutoCancel()
                    .shouldVibrate()
                    .build();

            notificationMessageManager.publish(R.drawable.app_cat_icon_def, installMessage,
                    installMessage.getTitle() + " - " + installMessage.getMessage().toLowerCase());

            // The app name is looked up again here, so the toast and the notification title come
            // from two separate package-manager queries.
            showToast(activity.getString(R.string.str_app_shortcut_created, getInstalledAppName(appId)));
        } else {
            notificationMessageManager.cancel(notificationId);
        }
    }

    /**
     * For appId "ab": length 2 plus hashCode 3105 gives 3107 (0x0C23), masked to 0x0C23 and OR-ed
     * with the base, so the id is the base constant with 0x0C23 in its low bits. The same appId
     * always gives the same id.
     */
    private int getNotificationIdFromEntry(final String appId) {
        return INSTALLED_NOTIFY_BASE_ID | (INSTALLED_APP_ID_MASK & (appId.length() + appId.hashCode()));
    }

    /**
     * Returns the label from the package manager, and falls back to appId itself when the package
     * is not found or no PackageInfo comes back.
     */
    private String getInstalledAppName(final String appId) {
        try {
            final PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(appId, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                return (String) activity.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn("Error determining app name, e=", e);
        }
        return appId;
    }

    /**
     * Returns true for each task it acts on and false for any other state. DOWNLOAD_END closes the
     * bar, marks the row INSTALLING and releases the orientation lock before starting the install,
     * so the screen is free again while the installer runs.
     */
    private boolean doHandleTask(final Bundle bundle,
                                 @NotNull final String appId,
                                 final String fileName, final String userMessage, final String title, final CatalogTaskState task) {
        boolean handled = false;
        logger.debug("[AppCatalogStateChangeListener][doHandleTask] Task %s for %s", task, appId);
        switch (task) {
            case DOWNLOAD_END:
                progressBarManager.close();
                doUiChange(appId, AppCatalogEntryState.INSTALLING);
                setOrrientationLocked(false);
                handleInstalling(appId, fileName);
                handled = true;
                break;
            case INSTALLING:
                handleInstalling(appId, fileName);
                handled = true;
                break;

            case INSTALLED:
                handleInstalled(appId);
                handled = true;
                break;

            case INSTALL_FAILED:
                handleInstallFailed(appId);
                handled = true;
                break;

            case INIT:
                progressBarManager.show(title, userMessage);
                handled = true;
                break;

            // Cancel and error are handled alike: the row shows DOWNLOAD_FAILED, the bar closes,
            // orientation is released and the message's own userMessage is toasted.
            case DOWNLOAD_CANCELED:
            case DOWNLOAD_ERROR:
                doUiChange(appId, AppCatalogEntryState.DOWNLOAD_FAILED);
                progressBarManager.close();
                setOrrientationLocked(false);
                showToast(userMessage);
                handled = true;
                break;

            case DOWNLOAD_START:
                doUiChange(appId, AppCatalogEntryState.DOWNLOADING);
                setOrrientationLocked(true);
                final int size = bundle.getInt("value");

                // Closing first ensures a bar left from an earlier download is replaced, not
                // stacked, before the new one opens with the "value" extra as its size.
                progressBarManager.close();
                progressBarManager.show(size, title, userMessage);
                handled = true;
                break;

            // Reuses the "value" extra, here as the current position passed to the bar; the row is
            // set to DOWNLOADING again on each tick.
            case DOWNLOAD_PROGRESS:
                doUiChange(appId, AppCatalogEntryState.DOWNLOADING);
                final int positionInKb = bundle.getInt("value");
                progressBarManager.update(positionInKb);
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    private void showToast(final String userMessage) {
        UiHelper.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, userMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setOrrientationLocked(final boolean shouldBeLocked) {
        if (shouldBeLocked) {
            lockOrientation(activity);
        } else {
            releaseOrientation(activity);
        }
    }

    /**
     * Pins the Activity to the orientation it shows now. Example: configuration landscape with
     * rotation 270 is not ROTATION_0 or ROTATION_90, so reverse landscape is chosen. Portrait
     * counts as upright only at ROTATION_0 or ROTATION_270.
     */
    private void lockOrientation(final Activity activity) {
        final Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        final int rotation = display.getRotation();

        final int tempOrientation = activity.getResources().getConfiguration().orientation;

        // Stays UNSPECIFIED when the configuration is neither landscape nor portrait, which leaves
        // the orientation unlocked.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        /* lock to the current orientation, using the reverse variant when the display is rotated */
        switch (tempOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    orientation = SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            default:
                break;
        }

        logger.debug("[%s][lockOrientation] set device orientation to : [%d]", getClass(), orientation);
        activity.setRequestedOrientation(orientation);
    }


    /**
     * UNSPECIFIED lets the system choose orientation again; used after a download ends, fails or
     * is cancelled.
     */
    private void releaseOrientation(final Activity activity) {
        logger.debug("[%s][releaseOrientation] set device orientation to : [%d]", getClass(), ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The boolean from installApplication alone picks the outcome: true marks the row INSTALLED,
     * false marks it INSTALL_FAILED and shows a toast.
     */
    private void handleInstalling(final String appId, final String fileName) {
        final boolean result = catalogProcessor.installApplication(fileName);
        if (result) {
            handleInstalled(appId);
        } else {
            handleInstallFailed(appId);
        }
    }

    private void handleInstallFailed(final String appId) {
        logger.warn("[AppCatalogStateChangeListener][handleInstallFailed] Install of %s failed", appId);
        doUiChange(appId, AppCatalogEntryState.INSTALL_FAILED);

        showToast(activity.getResources().getString(R.string.InstallFailed));
    }

    private void handleInstalled(final String appId) {
        doUiChange(appId, AppCatalogEntryState.INSTALLED);
    }

    /**
     * Public entry point also used by handleDownload. An I/O error or interruption during
     * beginDownloadAndInstall is logged and reported with the same download-failed toast; nothing
     * is rethrown.
     */
    public void installApp(final AppCatalogEntry appCatalogEntry) {
        try {
            catalogProcessor.beginDownloadAndInstall(appCatalogEntry);
        } catch (IOException e) {
            logger.error("[AppCatalogFragment][installApp] Failed with I/O error", e);
            showToast(activity.getString(R.string.str_toast_download_failed));
        } catch (InterruptedException e) {
            showToast(activity.getString(R.string.str_toast_download_failed));
            logger.error("[AppCat]Interrupted Exception", e);
        }
    }

    /**
     * Callback through which row state changes reach the list; doUiChange calls it through
     * UiHelper.runOnUiThread.
     */
    public interface UiUpdater {
        void onEntryStateChanged(String appId, AppCatalogEntryState entryState);
    }
}
