package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.container.ContainerManagerException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.ScriptCommandException;

import org.jetbrains.annotations.NotNull;

/**
 * Script command (and related infrastructure) for uninstalling apps
 * 
 */
public class MdmUninstallCommand extends BaseUninstallCommand {
	private final ApplicationInstallationService applicationInstallationService;

	@Inject
	MdmUninstallCommand(
			ApplicationInstallationService applicationInstallationService,
            @NotNull Logger logger) {
        super(logger);
		this.applicationInstallationService = applicationInstallationService;
	}

	/**
	 * Only ContainerManagerException reaches the caller, wrapped as ScriptCommandException.
	 */
	@Override
	protected void uninstallApplication(String packageName, String containerId) throws ScriptCommandException {
		try {
			doUninstallApplication(packageName, containerId);
		} catch (ContainerManagerException e) {
			throw new ScriptCommandException(e);
		}
	}

	/**
	 * The uninstall result, including false from a caught ApplicationServiceException, is only
	 * logged and never returned. A failed uninstall is invisible to the caller.
	 */
	private void doUninstallApplication(String packageName, String containerId) throws ContainerManagerException {
		boolean result;
		try {
			result = applicationInstallationService.uninstallApplication(containerId, packageName);
		} catch (ApplicationServiceException ex) {
			getLogger().debug("[MdmUninstallCommand][uninstallApplication] Uninstallation failed", ex);
			result = false;
		}
		getLogger().debug("[MdmUninstallCommand][uninstallApplication] Uninstallation of package %s, container %s status: %s", packageName, containerId, result);
	}

}
