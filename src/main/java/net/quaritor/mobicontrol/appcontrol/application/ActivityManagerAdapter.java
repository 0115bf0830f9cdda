package net.quaritor.mobicontrol.appcontrol.application;

import android.app.ActivityManager;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Reaches the activity manager calls that need system rights.
 */
public class ActivityManagerAdapter {

    private final ActivityManager activityManager;

    @Inject
    public ActivityManagerAdapter(@NotNull final ActivityManager activityManager) {
        Assert.notNull(activityManager, "activityManager parameter can't be null.");
        this.activityManager = activityManager;
    }

    /**
     * Asks the system to clear the package's data; true when the request was accepted.
     */
    public boolean wipeApplicationData(final String packageName) {
        return activityManager.clearApplicationUserData(packageName, new PackageDataObserver());
    }

    /**
     * True when a running process hosts the package.
     */
    public boolean getApplicationIsRunning(final String packageName) {
        final List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (final ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)) {
                    return true;
                }
                if (process.pkgList != null) {
                    for (final String pkg : process.pkgList) {
                        if (packageName.equals(pkg)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
