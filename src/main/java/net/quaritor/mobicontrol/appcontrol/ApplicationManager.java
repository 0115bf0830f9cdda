package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.common.collect.ImmutableCollection;

import java.util.List;

/**
 * Lists, starts and inspects the applications installed on the device.
 */
public interface ApplicationManager {
    List<String> getInstalledPrograms();

    List<String> getInstalledSystemPrograms();

    void startDefaultPackageActivity(String packageName);

    boolean isApplicationRunning(String packageName);

    boolean anyForegroundActivities(Context context, List<String> activityDescrs);

    ImmutableCollection<String> getNonSotiLaunchers();

    List<ApplicationInfo> getApplicationsInfo();

    ApplicationInfo getApplicationInfo(String packageName);

    boolean wipeApplicationData(String packageName);

    boolean removeManagedInfoForApplication(String packageName);
}
