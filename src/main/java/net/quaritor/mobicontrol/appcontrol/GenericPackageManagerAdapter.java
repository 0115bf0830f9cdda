package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.appcontrol.application.PackageDeleteObserver;
import net.quaritor.mobicontrol.appcontrol.application.PackageInstallObserver;

public class GenericPackageManagerAdapter implements PackageManagerAdapter {
    private final PackageManager packageManager;

    @Inject
    public GenericPackageManagerAdapter(final Context context){
        packageManager = context.getPackageManager();
    }

    /**
     * Blocks the caller until the observer reports and returns its result code. Replace-existing
     * is always added, so installing over an already installed package is allowed whatever flags
     * are passed.
     */
    @Override
    public int installApplication(final String fileNameAndPath, final InstallFlags flags) throws RemoteException, InterruptedException {
        final PackageInstallObserver installObserver = new PackageInstallObserver();
        final Uri uri = Uri.fromFile(new File(fileNameAndPath));
        packageManager.installPackage(uri, installObserver, (flags.getFlag() | InstallFlags.INSTALL_REPLACE_EXISTING.getFlag()), null);
        // Checking hasResult before each wait covers a result that arrives before waiting starts,
        // and the loop absorbs spurious wakeups. This relies on the observer notifying on its own
        // monitor.
        synchronized (installObserver) {
            while (!installObserver.hasResult()) {
                installObserver.wait();
            }
        }
        return installObserver.getOperationResult();
    }

    @Override
    public int uninstallApplication(final String applicationId) throws RemoteException, InterruptedException {
        // Zero requests a plain delete with no extra flags.
        return uninstallApplication(applicationId, 0);
    }

    private int uninstallApplication(final String applicationId, final int deleteFlags) throws RemoteException, InterruptedException {
        final PackageDeleteObserver deletePackageObserver = new PackageDeleteObserver();
        packageManager.deletePackage(applicationId, deletePackageObserver, deleteFlags);
        synchronized (deletePackageObserver) {
            while (!deletePackageObserver.hasResult()) {
                deletePackageObserver.wait();
            }
        }
        return deletePackageObserver.getOperationResult();
    }

}
