/*
 * Application manager backed by the enterprise ApplicationPolicy. Running state, data wiping and
 * managed-info removal go straight to the policy. createApplicationInfo combines the Android
 * package data with three lookups: whether the package is in the managed-install list, whether it
 * is running, and its managed status.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.ManagedAppInfo;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;

import edu.umd.cs.findbugs.annotations.Nullable;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class MdmV1ApplicationManager extends BaseApplicationManager {

    private final ApplicationPolicy applicationPolicy;
    private final ApplicationInstallationInfoManager applicationInstallationInfoManager;

    @Inject
    public MdmV1ApplicationManager(@NotNull final Context context,
                            @NotNull final ApplicationPolicy applicationPolicy,
                            @NotNull final ApplicationInstallationInfoManager applicationInstallationInfoManager, @NotNull final Logger logger) {
        super(context, logger);
        this.applicationPolicy = applicationPolicy;
        this.applicationInstallationInfoManager = applicationInstallationInfoManager;
    }

    /**
     * Every policy call in this class goes through this protected accessor rather than the field.
     */
    protected ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    @Override
    public boolean isApplicationRunning(final String packageName) {
        return getApplicationPolicy().isApplicationRunning(packageName);
    }

    @Nullable
    private ManagedAppInfo getManagedApplicationInfo(final String packageName) {
        ManagedAppInfo[] info = null;
        try {
            // A SecurityException is logged and treated as no status.
            info = getApplicationPolicy().getManagedApplicationStatus(packageName);
        } catch (final SecurityException ex) {
            getLogger().warn("[MdmV1ApplicationManager][getManagedApplicationInfo] security failed " + ex.getMessage());
        }
        // A null or empty array, or a failed lookup, yields null; otherwise only the first entry
        // is used.
        return info == null || info.length == 0 ? null : info[0];
    }

    @Override
    public boolean wipeApplicationData(final String packageName) {
        return getApplicationPolicy().wipeApplicationData(packageName);
    }

    @Override
    public boolean removeManagedInfoForApplication(final String packageName) {
        return getApplicationPolicy().deleteManagedAppInfo(packageName);
    }

    @Override
    public ApplicationInfo createApplicationInfo(final PackageInfo packageInfo) {
        // Each call fetches the managed-install list again and makes two more policy lookups for
        // the package.
        return new SamsungApplicationInfo(getAndroidPackageManager(), packageInfo,
                applicationInstallationInfoManager.getManagedInstalledList().contains(packageInfo.packageName),
                isApplicationRunning(packageInfo.packageName),
                getManagedApplicationInfo(packageInfo.packageName));
    }
}
