/*
 * Adds stopping applications and reporting on running applications to the base MDM manager. Every
 * size, CPU and memory figure comes from the ApplicationPolicy returned by getApplicationPolicy(),
 * while the running package names, tasks and services come from the injected helper.
 * getRunningApplications builds one summary per running package and takes CPU usage from a single
 * list fetched up front. getRunningApplicationDetails makes separate policy calls for one
 * package's sizes, CPU and memory.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.AppInfo;
import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoHelper;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationResourcesUsageInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationSizeInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationDetails;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationInfo;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Provides methods for managing third party applications.
 */
public class MdmV2ApplicationManager extends MdmV1ApplicationManager implements ApplicationRunManager , ApplicationInfoManager {

    /**
     * Source of the running package list, tasks and services; all other figures come from the
     * policy.
     */
    private final ApplicationInfoHelper applicationInfoHelper;

    @Inject
    public MdmV2ApplicationManager(Context context,
                                   ApplicationPolicy applicationPolicy, ApplicationInfoHelper applicationInfoHelper,
                                   ApplicationInstallationInfoManager applicationInstallationInfoManager, Logger logger) {
        super(context, applicationPolicy, applicationInstallationInfoManager, logger);
        this.applicationInfoHelper = applicationInfoHelper;
    }

    @Override
    public boolean stopApplication(final String packageName) {
        return getApplicationPolicy().stopApp(packageName);
    }

    /**
     * Walks the list and matches package names ignoring case, so the first entry whose name
     * matches wins. A package absent from the list yields 0 instead of an error. The cast keeps
     * only the low eight bits of mUsage; a value of 45 stays 45.
     */
    private static byte findApplicationCPUUsage(final Collection<AppInfo> usageInfo, String packageName) {
        for(AppInfo appInfo : usageInfo) {
            final boolean packageEquals = packageName.equalsIgnoreCase(appInfo.mPackageName);
            if(packageEquals) {
                return (byte)appInfo.mUsage;
            }
        }

        return 0;
    }

    @Override
    public List<RunningApplicationInfo> getRunningApplications() throws ActivityManagerException {
        final List<RunningApplicationInfo> resultList = new ArrayList<RunningApplicationInfo>();

        final List<String> packagesList = applicationInfoHelper.getRunningApplicationsPackages();
        // Fetched once before the loop so every package's CPU figure comes from the same list
        // through findApplicationCPUUsage, not from a separate policy call per package.
        final List<AppInfo> cpuUsagesList = getApplicationPolicy().getMostCpuUsageApps(0, true);

        // Any exception from the per-package lookups is rethrown as ActivityManagerException, so
        // the caller gets no partial list.
        try {
            for(String packageName : packagesList) {
                String appName = getApplicationPolicy().getApplicationName(packageName);

                long applicationRAMUsage = getApplicationPolicy().getApplicationMemoryUsage(packageName);

                ApplicationResourcesUsageInfo usageInfo
                        = new ApplicationResourcesUsageInfo(findApplicationCPUUsage(cpuUsagesList, packageName), applicationRAMUsage);

                RunningApplicationInfo appInfo = new RunningApplicationInfo(packageName, appName, usageInfo);
                resultList.add(appInfo);
            }
        } catch (Exception e) {
            throw new ActivityManagerException(e);
        }

        return resultList;
    }

    @Override
    public RunningApplicationDetails getRunningApplicationDetails(String packageName) throws ActivityManagerException {

        // Cache, code and data sizes are passed to ApplicationSizeInfo in that order.
        long applicationCacheSize = getApplicationPolicy().getApplicationCacheSize(packageName);
        long applicationCodeSize = getApplicationPolicy().getApplicationCodeSize(packageName);
        long applicationDataSize = getApplicationPolicy().getApplicationDataSize(packageName);
        ApplicationSizeInfo applicationSizeInfo = new ApplicationSizeInfo(applicationCacheSize, applicationCodeSize, applicationDataSize);

        // Narrowed to byte, the same type the list summary uses for CPU usage.
        byte cpuUsage = (byte)getApplicationPolicy().getApplicationCpuUsage(packageName);

        long applicationRAMUsage = getApplicationPolicy().getApplicationMemoryUsage(packageName);
        ApplicationResourcesUsageInfo resourcesUsageInfo = new ApplicationResourcesUsageInfo(cpuUsage, applicationRAMUsage);

        // Tasks and services are looked up by package name through the helper at the time of the
        // call.
        RunningApplicationDetails appDetails = new RunningApplicationDetails(
                applicationSizeInfo, resourcesUsageInfo
                , applicationInfoHelper.getRunningTasks(packageName), applicationInfoHelper.getRunningServices(packageName));

        return appDetails;
    }


}
