/*
 * Receives the platform's callback when clearing a package's data finishes and records the
 * outcome: result is -1 until the callback arrives, then 1 for success or 0 for failure, and
 * hasResult tells whether a result is in yet.
 */
package net.quaritor.mobicontrol.appcontrol.application;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;
import android.util.Log;

class PackageDataObserver extends IPackageDataObserver.Stub {

    private static final String TAG = "pack";

    private volatile int result = -1;
    private volatile boolean finish;

    public synchronized int getOperationResult() {
        return result;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
        synchronized (this) {
            Log.e(TAG, String.format("PackageDeleteObserver.packageDeleted: result[%s]", result));
            result = succeeded ? 1 : 0;
            finish = true;
            // Wakes any thread waiting on this object's monitor for the outcome.
            notifyAll();
        }
    }

    public synchronized boolean hasResult() {
        return finish;
    }
}
