/*
 * Variant of the installer remover that subscribes to the admin-enabled and boot-complete
 * destinations, each handled by the inherited receive. A pass starts only while device
 * administration is active, which is checked through DeviceAdministrationManager on every message.
 * Its code matches GenericUninstallInstaller except that it does not subscribe to lockdown
 * messages.
 */
package net.quaritor.mobicontrol.installer;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;

import org.jetbrains.annotations.NotNull;

/*
    File Description:
        UninstallInstaller.
 */
@Subscribe({@To("net.quaritor.mobicontrol.admin.onEnabled"),
        @To("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE")})
public class UninstallInstaller extends BaseUninstallInstaller {
    private final DeviceAdministrationManager deviceAdministrationManager;

    @Inject
    public UninstallInstaller(@NotNull ApplicationService applicationService,
                              @NotNull ApplicationInstallationService applicationInstallationService,
                              @NotNull DeviceAdministrationManager deviceAdministrationManager,
                              @NotNull ExecutionPipeline executionPipeline,
                              @NotNull Logger logger) {
        super(applicationService, applicationInstallationService, executionPipeline, logger);
        this.deviceAdministrationManager = deviceAdministrationManager;
    }

    @Override
    protected boolean isReadyInstallerToUninstall() {
        // Read on every message rather than cached, so a boot message that arrives after admin
        // rights are granted still starts a pass.
        return deviceAdministrationManager.isAdminActive();
    }
}
