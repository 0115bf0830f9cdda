/*
 * Records the return code of a package install callback and wakes threads waiting on this object's
 * monitor; a positive code is logged as success and anything else as failure with its code.
 */
package net.quaritor.mobicontrol.appcontrol.application;

import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;
import android.util.Log;

//CHECKSTYLE:OFF
public class PackageInstallObserver extends IPackageInstallObserver.Stub {
    private static final String TAG = "pack";
    /**
     * Stays 0 until the callback runs, and 0 is also a non-positive code, so check hasResult
     * before reading it.
     */
    private volatile int result;
    private volatile boolean finished;

    public synchronized int getOperationResult() {
        return result;
    }

    public synchronized boolean hasResult() {
        return finished;
    }

    @Override
    public void packageInstalled(final String appName, final int returnCode) throws RemoteException {
        synchronized (this) {
            if (returnCode > 0) {
                Log.i(TAG, String.format("install: application [%s] installed sucessfully", appName));
            } else {
                Log.e(TAG, String.format("install: application [%s] installation failed. Error code [%d]", appName, returnCode));
            }
            result = returnCode;
            finished = true;
            notifyAll();
        }
    }
}
