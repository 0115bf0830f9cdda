package net.quaritor.mobicontrol.appcontrol;

import android.os.RemoteException;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;

/**
 * Installs and removes packages through the system package manager; returns its result code.
 */
public interface PackageManagerAdapter {
    int installApplication(String fileNameAndPath, InstallFlags flags) throws RemoteException, InterruptedException;

    int uninstallApplication(String applicationId) throws RemoteException, InterruptedException;
}
