/*
 * Implements the uninstall step for BaseUninstallCommand by asking the installation service to
 * remove a package from a container. Failure reaches the caller only as an exception. A false
 * result, a caught ApplicationServiceException (turned into false) and a ContainerManagerException
 * all surface as ScriptCommandException. A normal return therefore means the service reported
 * success.
 */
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

	/**
	 * The logger is handed to the base class and read back here through getLogger().
	 */
	@Inject
	MdmUninstallCommand(
			ApplicationInstallationService applicationInstallationService,
            @NotNull Logger logger) {
        super(logger);
		this.applicationInstallationService = applicationInstallationService;
	}

	/**
	 * A failed uninstall and a ContainerManagerException reach the caller as ScriptCommandException.
	 */
	@Override
	protected void uninstallApplication(String packageName, String containerId) throws ScriptCommandException {
		try {
			if (!doUninstallApplication(packageName, containerId)) {
				throw new ScriptCommandException("Uninstallation of " + packageName + " failed");
			}
		} catch (ContainerManagerException e) {
			throw new ScriptCommandException(e);
		}
	}

	/**
	 * Returns the uninstall result, false also for a caught ApplicationServiceException.
	 */
	private boolean doUninstallApplication(String packageName, String containerId) throws ContainerManagerException {
		boolean result;
		try {
			// The service takes the container id first, the reverse of this method's parameter
			// order.
			result = applicationInstallationService.uninstallApplication(containerId, packageName);
		} catch (ApplicationServiceException ex) {
			getLogger().debug("[MdmUninstallCommand][uninstallApplication] Uninstallation failed", ex);
			result = false;
		}
		// Logged at debug level for both outcomes, after any service exception has been turned
		// into false.
		getLogger().debug("[MdmUninstallCommand][uninstallApplication] Uninstallation of package %s, container %s status: %s", packageName, containerId, result);
		return result;
	}

}
