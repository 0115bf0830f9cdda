/*
 * Generic-vendor variant of the installer remover, bound by GenericRemoveInstallerModule. It
 * subscribes to the admin-enabled, boot-complete and lockdown destinations. Each such message goes
 * through the inherited receive, which starts an uninstall pass only while device administration
 * is active. Unlike UninstallInstaller, it also reacts to the lockdown destination.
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
        Generic UninstallInstaller.
 */
@Subscribe({@To("net.quaritor.mobicontrol.admin.onEnabled"),
        @To("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE"),
        @To("net.quaritor.mobicontrol.lockdown")})
public class GenericUninstallInstaller extends BaseUninstallInstaller {
    private final DeviceAdministrationManager deviceAdministrationManager;

    @Inject
    public GenericUninstallInstaller(@NotNull ApplicationService applicationService,
                                     @NotNull ApplicationInstallationService applicationInstallationService,
                                     @NotNull DeviceAdministrationManager deviceAdministrationManager,
                                     @NotNull ExecutionPipeline executionPipeline,
                                     @NotNull Logger logger) {
        super(applicationService, applicationInstallationService, executionPipeline, logger);
        this.deviceAdministrationManager = deviceAdministrationManager;
    }

    @Override
    protected boolean isReadyInstallerToUninstall() {
        // Readiness is the current admin state, read fresh on each message. A boot message that
        // arrives before admin is granted does nothing, and the later admin-enabled message starts
        // the pass.
        return deviceAdministrationManager.isAdminActive();
    }
}
