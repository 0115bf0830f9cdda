/*
 * Gives synchronous install and uninstall on top of asynchronous platform calls.
 * installApplication streams the APK into a package installer session, commits it, then blocks on
 * the observer's monitor until the session callback, running on its own handler thread, reports
 * the result. uninstallApplication passes a delete observer to deletePackage and waits the same
 * way. The calling thread is held until the observer has a result.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.appcontrol.application.PackageDeleteObserver;
import net.quaritor.mobicontrol.appcontrol.application.PackageInstallObserver;
import net.quaritor.mobicontrol.util.IOUtils;

public class GenericPackageManagerAdapter implements PackageManagerAdapter {
    /**
     * Prefix for both the status thread name and the commit broadcast action; the session id is
     * appended, e.g. "...INSTALL_STATUS.42" for session 42.
     */
    private static final String ACTION_INSTALL_STATUS = "net.quaritor.mobicontrol.android.INSTALL_STATUS.";

    private final Context context;
    private final PackageManager packageManager;

    @Inject
    public GenericPackageManagerAdapter(final Context context){
        this.context = context;
        packageManager = context.getPackageManager();
    }

    @Override
    public int installApplication(final String fileNameAndPath, final InstallFlags flags) throws RemoteException, InterruptedException {
        // A new observer per call means concurrent installs wait on separate monitors.
        final PackageInstallObserver installObserver = new PackageInstallObserver();
        try {
            commitInstallSession(new File(fileNameAndPath), flags, installObserver);
        } catch (final IOException e) {
            // I/O failures while creating or writing the session are rethrown as RemoteException
            // with only the message, and the wait below is skipped.
            throw new RemoteException(e.getMessage());
        }
        // Checking hasResult in a loop under the observer's lock means a result recorded before
        // waiting starts ends the wait at once, and a wake-up without a result waits again.
        synchronized (installObserver) {
            while (!installObserver.hasResult()) {
                installObserver.wait();
            }
        }
        // With the callback below, the recorded code is 1 or -1.
        return installObserver.getOperationResult();
    }

    /**
     * This platform installs through a package installer session, which always replaces an installed
     * package. The session's end reaches the observer on its own thread: 1 when installed, -1 when not.
     */
    private void commitInstallSession(final File apk, final InstallFlags flags, final PackageInstallObserver observer) throws IOException {
        final PackageInstaller installer = packageManager.getPackageInstaller();
        final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // Only INSTALL_EXTERNAL selects prefer-external; any other value, null included, gives
        // internal-only.
        params.setInstallLocation(flags == InstallFlags.INSTALL_EXTERNAL
                ? PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL : PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);
        final int sessionId = installer.createSession(params);
        // Callbacks go to a separate looper thread because the caller's thread is blocked in wait
        // and could not handle them.
        final HandlerThread statusThread = new HandlerThread(ACTION_INSTALL_STATUS + sessionId);
        statusThread.start();
        // The callback is registered before commit so the finish event cannot arrive before a
        // listener exists.
        installer.registerSessionCallback(new PackageInstaller.SessionCallback() {
            @Override
            public void onCreated(final int id) {
            }

            @Override
            public void onBadgingChanged(final int id) {
            }

            @Override
            public void onActiveChanged(final int id, final boolean active) {
            }

            @Override
            public void onProgressChanged(final int id, final float progress) {
            }

            @Override
            public void onFinished(final int id, final boolean success) {
                // The installer reports every session through this callback, so events for other
                // ids are ignored.
                if (id == sessionId) {
                    // Unregistering and stopping the status thread happen only here, when this
                    // session finishes.
                    installer.unregisterSessionCallback(this);
                    statusThread.quit();
                    try {
                        observer.packageInstalled(apk.getName(), success ? 1 : -1);
                    } catch (final RemoteException ignored) {
                        // a local observer does not throw
                    }
                }
            }
        }, new Handler(statusThread.getLooper()));

        final PackageInstaller.Session session = installer.openSession(sessionId);
        try {
            final InputStream in = new FileInputStream(apk);
            // Writes one entry named after the APK file, starting at offset 0, with the file
            // length as the declared size.
            final OutputStream out = session.openWrite(apk.getName(), 0, apk.length());
            try {
                IOUtils.copyStream(in, out);
                // fsync pushes the written bytes to storage before the streams close and commit
                // runs.
                session.fsync(out);
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }
            final Intent statusIntent = new Intent(ACTION_INSTALL_STATUS + sessionId).setPackage(context.getPackageName());
            // The session id serves as request code and action suffix, so each session gets its
            // own broadcast; the install result itself is taken from the session callback.
            session.commit(PendingIntent.getBroadcast(context, sessionId, statusIntent, PendingIntent.FLAG_IMMUTABLE).getIntentSender());
        } finally {
            // Closing the session handle in finally runs after commit on success and also when
            // writing fails.
            session.close();
        }
    }

    @Override
    public int uninstallApplication(final String applicationId) throws RemoteException, InterruptedException {
        // Delegates with delete flags 0, so no delete options are set.
        return uninstallApplication(applicationId, 0);
    }

    private int uninstallApplication(final String applicationId, final int deleteFlags) throws RemoteException, InterruptedException {
        final PackageDeleteObserver deletePackageObserver = new PackageDeleteObserver();
        packageManager.deletePackage(applicationId, deletePackageObserver, deleteFlags);
        // Same locked wait loop as the install path.
        synchronized (deletePackageObserver) {
            while (!deletePackageObserver.hasResult()) {
                deletePackageObserver.wait();
            }
        }
        return deletePackageObserver.getOperationResult();
    }

}
