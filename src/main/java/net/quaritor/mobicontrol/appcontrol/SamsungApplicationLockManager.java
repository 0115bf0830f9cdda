/*
 * Applies per-package install and uninstall locks by forwarding each request to the matching
 * enable or disable setter of the Samsung ApplicationPolicy. Every method passes the package name
 * straight through. None of them checks the setter's result, logs, or keeps local state.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;

import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class SamsungApplicationLockManager implements ApplicationLockManager {

    private final ApplicationPolicy applicationPolicy;

    @Inject
    public SamsungApplicationLockManager(@NotNull ApplicationPolicy applicationPolicy) {
        this.applicationPolicy = applicationPolicy;
    }

    @Override
    public void enableApplicationInstallation(@NotNull String packageName) {
        // Any return value from the policy setter is discarded, here and in the three methods
        // below.
        applicationPolicy.setApplicationInstallationEnabled(packageName);

    }

    @Override
    public void disableApplicationInstallation(@NotNull String packageName) {
        applicationPolicy.setApplicationInstallationDisabled(packageName);
    }

    @Override
    public void enableApplicationUninstallation(@NotNull String packageName) {
        applicationPolicy.setApplicationUninstallationEnabled(packageName);
    }

    @Override
    public void disableApplicationUninstallation(@NotNull String packageName) {
        applicationPolicy.setApplicationUninstallationDisabled(packageName);
    }

}
