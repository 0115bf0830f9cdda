/*
 * Defines a one-shot schedule that installs a package at a fixed time, identified by a prefix
 * followed by the descriptor id.
 */
package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.schedule.Schedule;

public class PackageInstallSchedule implements Schedule {
    public final static String SCHEDULE_ID_PREFIX = "PACKAGE_INSTALL_SCHEDULE_";
    private final long installTime;
    private final String packageDescriptorId;

    public PackageInstallSchedule(String packageDescriptorId, long installTime) {
        this.packageDescriptorId = packageDescriptorId;
        this.installTime = installTime;
    }

    @Override
    public String getId() {
        return SCHEDULE_ID_PREFIX + packageDescriptorId;
    }

    @Override
    public boolean shouldWakeup() {
        return false;
    }

    @Override
    public boolean hasNext(long now) {
        // The schedule runs only while the time is still before installTime: with installTime
        // 1000, hasNext(999) is true and hasNext(1000) is false.
        return now < installTime;
    }

    @Override
    public long getNextTime(long now) {
        return installTime;
    }
}
