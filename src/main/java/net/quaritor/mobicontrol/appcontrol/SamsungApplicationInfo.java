/*
 * Holds the Samsung-specific management state of one installed package on top of the generic
 * ApplicationInfo. The constructor passes the package manager, package info and running flag to
 * the base class. It then records whether the package was found in the managed list and copies the
 * launch, install and uninstall flags and counters from an optional ManagedAppInfo record. The
 * package also counts as managed when any of those three actions is disabled by policy. toString
 * and getManagedInfo append the extra fields to what the base class produces.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ManagedAppInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class SamsungApplicationInfo extends ApplicationInfo {

    /**
     * True when the package was listed in the managed list, or set by updateManagedInfo when any
     * policy restriction is active; nothing ever resets it to false.
     */
    private boolean isManagedFlag;
    /**
     * These three flags default to true, so a null ManagedAppInfo leaves the package fully
     * permitted and not promoted to managed.
     */
    private boolean isLaunchEnabledFlag = true;
    private boolean installationEnabled = true;
    private boolean uninstallationEnabled = true;
    private int numberOfTimesInstalled;
    private int numberOfTimesUninstalled;

    SamsungApplicationInfo(PackageManager androidPackageManager,
                                  PackageInfo pkginfo,
                                  boolean listedInManagedList,
                                  boolean running,
                                  ManagedAppInfo managedApplicationInfo) {
        super(androidPackageManager, pkginfo, running);
        isManagedFlag = listedInManagedList;
        // Has to run after isManagedFlag is assigned, because updateManagedInfo reads that flag to
        // decide whether to promote the package.
        updateManagedInfo(managedApplicationInfo);
    }

    @Override
    public String toString() {
        String basicInfo = super.toString();

        StringBuilder sb = new StringBuilder(basicInfo);
        sb.append(", installationEnabled=").append(isInstallationEnabled())
                .append(", uninstallationEnabled=").append(isUninstallationEnabled())
                .append(", numberOfTimesInstalled=").append(getNumberOfTimesInstalled())
                .append(", numberOfTimesUninstalled=").append(getNumberOfTimesUninstalled())
                .append(", applicationSize=").append(getApplicationSize())
                .append("]");

        return sb.toString();
    }

    @Override
    protected void getManagedInfo(List<String> to) {
        // Adds the install count and then the uninstall count, in that order; for example 3
        // installs and 1 uninstall add "3" and then "1".
        to.add(String.valueOf(numberOfTimesInstalled));
        to.add(String.valueOf(numberOfTimesUninstalled));

    }

    private void updateManagedInfo(ManagedAppInfo managedInfo) {
        if (managedInfo != null) {
            // Each mApp...Disabled field is read as 0 meaning not disabled, so any nonzero value
            // clears the matching enabled flag.
            isLaunchEnabledFlag = (managedInfo.mAppDisabled == 0);
            installationEnabled = (managedInfo.mAppInstallationDisabled == 0);
            uninstallationEnabled = (managedInfo.mAppUninstallationDisabled == 0);
            numberOfTimesInstalled = managedInfo.mAppInstallCount;
            numberOfTimesUninstalled = managedInfo.mAppUninstallCount;
        }

        // Example: the package is not in the managed list and mAppUninstallationDisabled is 1, so
        // uninstallationEnabled is false and the package becomes managed.
        if (!isManagedFlag && (!isLaunchEnabledFlag || !installationEnabled || !uninstallationEnabled)) {
            isManagedFlag = true;
        }
    }

    // ------------------------------------------- getters ---------------------------------------------------

    @Override
    public boolean isManaged() {
        return isManagedFlag;
    }

    @Override
    public boolean isLaunchEnabled() {
        return isLaunchEnabledFlag;
    }

    public boolean isInstallationEnabled() {
        return installationEnabled;
    }

    @Override
    public boolean isUninstallationEnabled() {
        return uninstallationEnabled;
    }

    public int getNumberOfTimesInstalled() {
        return numberOfTimesInstalled;
    }

    public int getNumberOfTimesUninstalled() {
        return numberOfTimesUninstalled;
    }

}
