/*
 * Holds a package, its display name and its resource usage, and serializes them in that order.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Running application with its resources usage.
 */
public class RunningApplicationInfo {
    private final String packageName;
    private final String appName;
    private final ApplicationResourcesUsageInfo resourcesUsageInfo;

    public RunningApplicationInfo(final String packageName, final String appName, final ApplicationResourcesUsageInfo resourcesUsageInfo) {
        this.packageName = packageName;
        this.appName = appName;
        this.resourcesUsageInfo = resourcesUsageInfo;
    }

    private String getSafeString(String src) {
        // A null app name is written as an empty string. packageName has no such guard and goes
        // straight to writeString.
        return (src == null) ? "" : src;
    }

    public SotiDataBuffer serialize(SotiDataBuffer dst) throws IOException {
        dst.writeString(packageName);
        dst.writeString(getSafeString(appName));
        // resourcesUsageInfo is not null-checked, so it must be set before serialize is called.
        resourcesUsageInfo.serialize(dst);
        return dst;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public ApplicationResourcesUsageInfo getResourcesUsageInfo() {
        return resourcesUsageInfo;
    }
}
