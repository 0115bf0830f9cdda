/*
 * Holds a snapshot of one installed package (label, package name, version, APK size, running and
 * launch-enabled state) and turns it into a single "@@"-separated record. getInfo calls four
 * protected hooks in a fixed order: generic fields, flags, two managed placeholders, then extra
 * fields. Each hook appends to one shared list, so a subclass can override a hook to change or
 * extend the record without touching the joining loop. getFlags packs the boolean accessors into a
 * bit mask. Because it calls the public isManaged and isUninstallationEnabled methods, overriding
 * either of those also changes the flags.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class represents the application info.
 */
public class ApplicationInfo {

    /**
     * Version stored when the package reports a null versionName.
     */
    public static final String DEFAULT_STRING = "n/a";

    private final String applicationName;

    /**
     * Unlike the other fields this is not final, because setPackageName can replace it after
     * construction.
     */
    private String packageName;

    private final String version;

    private final boolean isRunningFlag;

    /**
     * Set only by the four-argument PackageInfo constructor; the other constructors leave it at
     * its default of false.
     */
    private boolean isLaunchEnabledFlag;

    private final long applicationSize;

    /**
     * Reads each value through thatInfo's getters, so a subclass instance passes on whatever its
     * overridden getters report.
     */
    public ApplicationInfo(ApplicationInfo thatInfo) {
        this.applicationName = thatInfo.getApplicationName();
        this.packageName = thatInfo.getPackageName();
        this.version = thatInfo.getVersion();
        this.applicationSize = thatInfo.getApplicationSize();
        this.isRunningFlag = thatInfo.isRunning();
    }

    /**
     * Placeholder keyed by package name alone: empty label and version, size 0, not running.
     */
    public ApplicationInfo(String packageName) {
        this.packageName = packageName;
        this.applicationName = "";
        this.version = "";
        this.applicationSize = 0;
        this.isRunningFlag = false;
    }

    public ApplicationInfo(PackageManager packageManager, PackageInfo packageInfo, boolean isRunning, boolean isEnabled) {
        this(packageManager, packageInfo, isRunning);

        this.isLaunchEnabledFlag = isEnabled;
    }

    public ApplicationInfo(PackageManager packageManager, PackageInfo packageInfo, boolean isRunning) {
        // getApplicationLabel returns a CharSequence, hence the toString.
        this.applicationName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();

        this.packageName = packageInfo.packageName;
        this.version = packageInfo.versionName != null ? packageInfo.versionName : DEFAULT_STRING;
        this.isRunningFlag = isRunning;

        // Size is the byte length of the APK at sourceDir; File.length returns 0 when that file is
        // missing or unreadable.
        File file = new File(packageInfo.applicationInfo.sourceDir);
        this.applicationSize = file.length();
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public long getApplicationSize() {
        return applicationSize;
    }

    public boolean isManaged() {
        return true;
    }

    public boolean isRunning() {
        return isRunningFlag;
    }

    public boolean isLaunchEnabled() {
        return isLaunchEnabledFlag;
    }

    /**
     * Appends the mask as a decimal string, for example "26".
     */
    protected void getFlagsInfo(List<String> container) {
        int flags = getFlags();
        container.add(String.valueOf(flags));
    }

    /**
     * Always appends two "0" fields, so any extra fields start two positions after the flags.
     */
    protected void getManagedInfo(List<String> container) {
        container.add("0");
        container.add("0");
    }

    /**
     * Gets flags of application.
     */
    protected int getFlags() {
        // Worked example with the base class: not running and launch not enabled gives
        // 0x02|0x08|0x10 = 26, while a running, launch-enabled app gives 0x1F = 31. Bit 0x08 is
        // set in every case.
        int flags = 0;
        flags |= isLaunchEnabled() ? 0x00000001 : 0;
        flags |= isUninstallationEnabled() ? 0x00000002 : 0;
        flags |= isRunning() ? 0x00000004 : 0;
        flags |= 0x00000008;
        flags |= isManaged() ? 0x00000010 : 0;

        return flags;
    }


    public boolean isUninstallationEnabled() {
        return true;
    }

    public String getInfo() {
        ArrayList<String> container = new ArrayList<>();

        getGenericInfo(container);
        getFlagsInfo(container);
        getManagedInfo(container);
        getExtraInfo(container);

        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (String str : container) {
            // The separator goes before every element except the first, so the result has no
            // leading or trailing "@@".
            if (index > 0) {
                sb.append("@@");
            }
            sb.append(str);
            index++;
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName() + " [applicationName=")
                .append(getApplicationName())
                .append(", packageName=")
                .append(getPackageName())
                .append(", version=")
                .append(getVersion())
                .append(", isManaged=")
                .append(isManaged())
                .append(", isRunningFlag=")
                .append(isRunning())
                .append("isLaunchEnabledFlag=")
                .append(isLaunchEnabled());
        return builder.toString();
    }

    protected void getGenericInfo(List<String> container) {
        container.add(getApplicationName());
        container.add(getPackageName());
        container.add(getVersion());
        container.add(String.valueOf(getApplicationSize()));
    }

    /**
     * Empty hook, so the base record ends after the managed fields; a subclass can override it to
     * append more.
     */
    protected void getExtraInfo(List<String> container) {

    }

    protected void setPackageName(final String packageName) {
        this.packageName = packageName;
    }
}
