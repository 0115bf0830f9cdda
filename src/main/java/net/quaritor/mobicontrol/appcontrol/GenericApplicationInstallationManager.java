/*
 * Hands APK installs and package removals to system activities through intents instead of
 * installing directly, so each call only reports whether the target activity could be started, not
 * whether the user finished the install. installApplication writes an event-journal entry and a
 * log line, then starts the proxy activity. updateApplication reuses that path with internal
 * memory, and uninstallApplication starts the platform delete activity for a package URI. The
 * context and logger come from the base class.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Installs applications via UI Intents.
 */
public class GenericApplicationInstallationManager extends BaseApplicationInstallationManager {

    /**
     * Receives the localized install message just before each activity is started.
     */
    private final EventJournal journal;

    @Inject
    public GenericApplicationInstallationManager(@NotNull final Context context, @NotNull final EventJournal journal, @NotNull final Logger logger) {
        super(context, logger);
        this.journal = journal;
    }

    /**
     * Returns true as soon as startActivity returns; the destination argument is never read, so
     * internal and external requests take the same path.
     */
    @Override
    public boolean installApplication(final String packageFileName, final StorageType destination) {
        boolean success = true;
        getLogger().debug("[GenericApplicationInstallationManager][installApplication] %s", packageFileName);
        try {
            final File packFile = new File(packageFileName);
            final String message = getMessageForFile(packFile);
            final Intent intent = createInstallationIntent(packageFileName);

            // The journal entry and log line are written before startActivity, so they appear even
            // when no activity matches and false is returned.
            journal.infoEvent(message);
            getLogger().info("[GenericApplicationInstallationManager][installApplication] %s", message);

            getContext().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            getLogger().error("[GenericApplicationInstallationManager][installApplication] Problems installing application " + packageFileName, ex);
            success = false;
        }
        return success;
    }

    @VisibleForTesting
    String getMessageForFile(final File packFile) {
        // Formats the download message with the bare file name, e.g. "app.apk" for
        // "/sdcard/x/app.apk".
        return getContext().getString(R.string.str_eventlog_download_app, packFile.getName());
    }

    @Override
    public boolean updateApplication(final String unpackedPath) {
        return installApplication(unpackedPath, StorageType.INTERNAL_MEMORY);
    }

    @Override
    public boolean uninstallApplication(final String packageName) {
        boolean success = true;
        try {
            getLogger().info("[GenericApplicationInstallationManager][uninstallApplication] %s", packageName);
            // For "com.example.app" this yields "package:com.example.app", which tells the delete
            // action which package to remove.
            final Uri packageURI = Uri.parse("package:" + packageName);
            final Intent uninstallIntent = new Intent("android.intent.action.DELETE", packageURI);
            // Starting an activity from a context that is not an activity requires NEW_TASK, so
            // the flag is set for that case.
            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(uninstallIntent);
        } catch (ActivityNotFoundException ex) {
            getLogger().error("[GenericApplicationInstallationManager][uninstallApplication]Problems uninstalling application " + packageName, ex);
            success = false;
        }
        return success;
    }

    private Intent createInstallationIntent(final String apkNameAndPath) {
        final File file = new File(apkNameAndPath);
        final Uri myUrl = Uri.fromFile(file);
        // Explicitly targets the proxy activity and passes the APK twice: as a file URI with the
        // package-archive MIME type and as the raw path in the "apk" extra.
        final Intent installIntent = new Intent(getContext(), GenericAppInstallationActivityProxy.class);
        installIntent.setDataAndType(myUrl, "application/vnd.android.package-archive");
        installIntent.putExtra("apk", apkNameAndPath);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return installIntent;
    }

}
