/*
 * Records the outcome of a package removal reported through either of two callbacks and wakes
 * threads waiting on this object's monitor. A positive result is logged at debug level and
 * anything else at error level. result stays -1 until a callback runs, and hasResult reports
 * whether one has.
 */
package net.quaritor.mobicontrol.appcontrol.application;

import android.content.pm.IPackageDeleteObserver;
import android.os.RemoteException;
import android.util.Log;

// CHECKSTYLE:OFF
public class PackageDeleteObserver extends IPackageDeleteObserver.Stub {

    private static final String TAG = "pack";

    private volatile int result = -1;
    private volatile boolean finish;

    public synchronized int getOperationResult() {
        return result;
    }

    public void packageDeleted(boolean status) throws RemoteException {
        synchronized (this) {
            // The boolean form maps true to 1 and false to -1, so only success gives a positive
            // result.
            result = status ? 1 : -1;
            if (result > 0) {
                Log.d(TAG, String.format("PackageDeleteObserver.packageDeleted: result[%d]", result));
            } else {
                Log.e(TAG, String.format("PackageDeleteObserver.packageDeleted: result[%d]", result));
            }
            finish = true;
            notifyAll();
        }
    }

    @Override
    public void packageDeleted(String packageName, int status) throws RemoteException {
        synchronized (this) {
            // The int form stores the platform status unchanged, so its sign alone decides which
            // log level is used.
            result = status;
            if (result > 0) {
                Log.d(TAG, String.format("PackageDeleteObserver.packageDeleted: package[%s] status[%d]", packageName, result));
            } else {
                Log.e(TAG, String.format("PackageDeleteObserver.packageDeleted: package[%s] status[%d]", packageName, result));
            }
            finish = true;
            notifyAll();
        }
    }

    public synchronized boolean hasResult() {
        return finish;
    }
}
