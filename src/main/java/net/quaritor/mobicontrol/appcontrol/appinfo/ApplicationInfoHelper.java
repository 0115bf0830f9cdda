package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the running package list and each package's running tasks and services.
 */
public class ApplicationInfoHelper {
    private static final int MAX_ITEMS = 100;

    private final ActivityManager activityManager;

    @Inject
    public ApplicationInfoHelper(@NotNull final ActivityManager activityManager) {
        Assert.notNull(activityManager, "activityManager parameter can't be null.");
        this.activityManager = activityManager;
    }

    public List<String> getRunningApplicationsPackages() {
        final Set<String> packages = new LinkedHashSet<String>();
        final List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (final ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    packages.addAll(Arrays.asList(process.pkgList));
                }
            }
        }
        return new ArrayList<String>(packages);
    }

    public List<RunningTaskInfo> getRunningTasks(final String packageName) {
        final List<RunningTaskInfo> result = new ArrayList<RunningTaskInfo>();
        for (final ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(MAX_ITEMS)) {
            if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                result.add(new RunningTaskInfo(task));
            }
        }
        return result;
    }

    public List<RunningServiceInfo> getRunningServices(final String packageName) {
        final List<RunningServiceInfo> result = new ArrayList<RunningServiceInfo>();
        for (final ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(MAX_ITEMS)) {
            if (service.service != null && packageName.equals(service.service.getPackageName())) {
                result.add(new RunningServiceInfo(service));
            }
        }
        return result;
    }
}
