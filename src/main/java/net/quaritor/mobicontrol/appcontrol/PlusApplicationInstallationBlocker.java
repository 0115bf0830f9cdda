/*
 * Handles each PACKAGE_INSTALLED message by reading the device container's application list and
 * uninstalling the new package when the list's mode rejects it. In Whitelist mode a package
 * missing from the list is removed. In Blacklist mode a listed package is removed. In any other
 * mode nothing happens.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

import org.jetbrains.annotations.NotNull;

/**
 * Uninstalls newly installed applications that the application control list does not allow.
 */
@Subscriber
public class PlusApplicationInstallationBlocker {

    private final ApplicationControlSettingsStorage settings;
    private final ApplicationInstallationService applicationInstallationService;

    @Inject
    public PlusApplicationInstallationBlocker(@NotNull ApplicationControlSettingsStorage settings,
                                              @NotNull ApplicationInstallationService applicationInstallationService) {
        this.settings = settings;
        this.applicationInstallationService = applicationInstallationService;
    }

    @Subscribe({@To(action = "", value = "net.quaritor.mobicontrol.PACKAGE_INSTALLED")})
    public void blockInstallation(final Message message) throws ApplicationServiceException {
        // The package name comes from the message extras under "package". Settings are read again
        // for every message, so a change of mode applies to the next install.
        final String packageName = message.getExtraData().getString("package");
        final ApplicationList applicationList = settings.getContainerSettings(Container.forDevice());
        if (applicationList.isSameMode(ProgramControlMode.Whitelist)) {
            blockNotWhitelisted(packageName, applicationList);
        } else if (applicationList.isSameMode(ProgramControlMode.Blacklist)) {
            blockBlacklisted(packageName, applicationList);
        }
    }

    private void blockNotWhitelisted(final String packageName, final ApplicationList applicationList) throws ApplicationServiceException {
        // Example: with whitelist entries "a" and "b", installing "c" uninstalls "c". An uninstall
        // failure propagates out of blockInstallation as ApplicationServiceException.
        if (!applicationList.containsPackageName(packageName)) {
            applicationInstallationService.uninstallApplication(packageName);
        }
    }

    private void blockBlacklisted(final String packageName, final ApplicationList applicationList) throws ApplicationServiceException {
        // Mirror of the whitelist check: only a package that appears in the list is removed.
        if (applicationList.containsPackageName(packageName)) {
            applicationInstallationService.uninstallApplication(packageName);
        }
    }
}
