/*
 * Reads an installed package's cache, code and data sizes through a reflectively supplied
 * PackageManager method that reports to an observer callback. The caller invokes the method, then
 * blocks for up to three seconds on a one-slot queue that the callback fills, which turns the
 * callback into a synchronous result. The queue and the observer are shared by every call on this
 * instance.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

public class EnterprisePackageSizeInfoManager implements PackageSizeInfoManager {

    private static final int GET_PACKAGE_SIZE_INFO_TIMEOUT = 3000;

    private final PackageManager packageManager;
    private final Method getPackageSizeInfoMethod;
    private final IPackageStatsObserver statsObserver;
    /**
     * Capacity 1 means a put in the callback blocks until the waiting caller takes the entry or
     * the next call clears it.
     */
    private final LinkedBlockingQueue<PackageStats> exchanger = new LinkedBlockingQueue<PackageStats>(1);

    public EnterprisePackageSizeInfoManager(PackageManager packageManager, Method getPackageSizeInfoMethod) {
        this.packageManager = packageManager;
        this.getPackageSizeInfoMethod = getPackageSizeInfoMethod;
        statsObserver = new StatsObserver();
    }

    @Override
    public ApplicationSizeInfo getPackageInfo(String packageName) throws ActivityManagerException {
        // Reflection failures and interruption are rethrown as IllegalStateException. For
        // interruption, the thread's interrupt flag is restored first.
        try {
            return doGetPackageInfo(packageName);
        } catch (InvocationTargetException ite) {
            throw new IllegalStateException(ite);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private ApplicationSizeInfo doGetPackageInfo(String packageName) throws IllegalAccessException, InvocationTargetException, InterruptedException {
        // Drops any late result left in the queue by an earlier call that timed out.
        exchanger.clear();
        getPackageSizeInfoMethod.invoke(packageManager, packageName, statsObserver);
        // Returns null if no result arrives within GET_PACKAGE_SIZE_INFO_TIMEOUT milliseconds.
        PackageStats stats = exchanger.poll(GET_PACKAGE_SIZE_INFO_TIMEOUT, TimeUnit.MILLISECONDS);
        return (stats == null) ? null : new ApplicationSizeInfo(stats.cacheSize, stats.codeSize, stats.dataSize);
    }

    private class StatsObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            try {
                // A failed query still posts a freshly built PackageStats, so the waiting caller
                // wakes up instead of timing out. That placeholder's size fields are whatever the
                // constructor sets.
                PackageStats statsObserver = succeeded ? stats : new PackageStats("<unknown>");
                exchanger.put(statsObserver);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

}
