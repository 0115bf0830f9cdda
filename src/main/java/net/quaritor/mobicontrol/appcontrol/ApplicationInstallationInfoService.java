/*
 * Thin service over ApplicationInstallationInfoManager that reads and updates the list of packages
 * recorded as managed-installed. Only the list read is guarded: any exception there is logged and
 * rethrown as ApplicationServiceException with the original as cause. The installed check and the
 * refresh let failures propagate unchanged.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class ApplicationInstallationInfoService {

    private final ApplicationInstallationInfoManager applicationInstallationInfoManager;

    private final Logger logger;

    @Inject
    public ApplicationInstallationInfoService(@NotNull final ApplicationInstallationInfoManager applicationInstallationInfoManager,
                                              @NotNull final Logger logger) {
        this.applicationInstallationInfoManager = applicationInstallationInfoManager;
        this.logger = logger;
    }

    public List<String> getManagedInstalledList() throws ApplicationServiceException {
        try {
            return applicationInstallationInfoManager.getManagedInstalledList();
        } catch (Exception ex) {
            logger.error("[UninstallLockProcessor][getManagedInstalledList] - failed to get managed installed list", ex);
            throw new ApplicationServiceException("Failed to get managed installed list", ex);
        }
    }

    public boolean isApplicationInstalled(final String appPackage) {
        return applicationInstallationInfoManager.isApplicationInstalled(appPackage);
    }

    /**
     * Adds the package first and then commits, so the commit covers the newly added entry.
     */
    public void refreshManagedApplicationStatus(@NotNull final String appPackage){
        applicationInstallationInfoManager.addToManagedInstalledList(appPackage);
        applicationInstallationInfoManager.commitManagedInstalledList();
    }
}
