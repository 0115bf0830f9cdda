/*
 * Carries out install, update and uninstall of packages for the shared managed-install base class
 * through the Samsung enterprise ApplicationPolicy. The base class receives the context, the
 * installation info manager, the lock manager, the file helper, the message bus and the logger.
 * This class only supplies the vendor calls. Each hook returns the policy call's boolean
 * unchanged, so the base class sees the same success or failure the platform reports.
 * Installed-package lookups also go straight to the policy.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

public class SamsungApplicationInstallationManager extends BasePremiumManagedAppInstallationManager {
    /**
     * The single handle through which every vendor install, update, uninstall and lookup in this
     * class goes.
     */
    private final ApplicationPolicy applicationPolicy;

    @Inject
    public SamsungApplicationInstallationManager(@NotNull Context context,
                                                 @NotNull ApplicationPolicy applicationPolicy,
                                                 @NotNull PackageFileHelper packageFileHelper,
                                                 @NotNull ApplicationInstallationInfoManager installationInfoManager,
                                                 @NotNull ApplicationLockManager applicationLockManager,
                                                 @NotNull MessageBus messageBus,
                                                 @NotNull Logger logger) {
        super(context, installationInfoManager, applicationLockManager, packageFileHelper, messageBus, logger);

        this.applicationPolicy = applicationPolicy;
    }

    @Override
    protected boolean doVendorPackageInstall(String packageFileName,
                                             boolean sdCard) {
        // The sdCard flag from the base class is forwarded unchanged; its success result is the
        // policy's return value.
        return applicationPolicy.installApplication(packageFileName, sdCard);
    }

    @Override
    protected boolean doVendorPackageUpdate(String packageFileName) {
        return applicationPolicy.updateApplication(packageFileName);
    }

    @Override
    protected boolean doVendorPackageUninstall(String packageName) {
        // The package is identified by name here, unlike install and update, which take a package
        // file name.
        return applicationPolicy.uninstallApplication(packageName, false);
    }

    @Override
    protected boolean isSupportedSDCardInstallation() {
        // Declares SD-card installs supported, so a true sdCard value can reach
        // doVendorPackageInstall.
        return true;
    }

    @Override
    public boolean isApplicationInstalled(String packageName) {
        // Answers from the enterprise policy's view of installed packages rather than from the
        // PackageManager.
        return applicationPolicy.isApplicationInstalled(packageName);
    }

}
