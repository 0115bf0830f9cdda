/*
 * Runs install, uninstall, update and installed checks, either on the device-wide
 * ApplicationInstallationManager or on the one registered as the policy for a given container. The
 * container overloads resolve their manager by id through getAppInstallManagerForContainer on
 * every call; nothing is cached. RuntimeExceptions from either manager, and container lookup
 * failures, reach callers as ApplicationServiceException with the original as cause. Boolean
 * results from the managers are returned unchanged, so a false result is not turned into an
 * exception.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.container.ContainerManagerException;

import org.jetbrains.annotations.NotNull;

public class ApplicationInstallationService {

    private final ApplicationInstallationManager applicationInstallationManager;
    private final ContainerManager containerManager;

    @Inject
    public ApplicationInstallationService(@NotNull final ContainerManager containerManager, @NotNull final ApplicationInstallationManager applicationInstallationManager) {
        this.applicationInstallationManager = applicationInstallationManager;
        this.containerManager = containerManager;
    }

    /**
     * Device-wide install; destination selects the storage type and is passed straight to the
     * manager.
     */
    public boolean installApplication(final String packageFileName, final StorageType destination) throws ApplicationServiceException {
        try {
            return applicationInstallationManager.installApplication(packageFileName, destination);
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    /**
     * Same install, but run by the manager of the container identified by containerId.
     */
    public boolean installApplication(final String containerId, final String packageFileName, final StorageType destination) throws ApplicationServiceException {
        try {
            return getAppInstallManagerForContainer(containerId).installApplication(packageFileName, destination);
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    public boolean uninstallApplication(final String packageName) throws ApplicationServiceException {
        try {
            return applicationInstallationManager.uninstallApplication(packageName);
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    /**
     * Uninstall inside a container, resolved by id the same way as the install overload.
     */
    public boolean uninstallApplication(final String containerId, final String packageName) throws ApplicationServiceException {
        try {
            return getAppInstallManagerForContainer(containerId).uninstallApplication(packageName);
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    public boolean isApplicationInstalled(final String packageName) throws ApplicationServiceException {
        try {
            return applicationInstallationManager.isApplicationInstalled(packageName);
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    public boolean isApplicationInstalled(final String containerId, final String packageName) throws ApplicationServiceException {
        try {
            return getAppInstallManagerForContainer(containerId).isApplicationInstalled(packageName);
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    /**
     * Only a container variant exists; unpackedPath goes unchanged to that container's manager.
     */
    public boolean updateApplication(final String containerId, final String unpackedPath) throws ApplicationServiceException {
        try {
            return getAppInstallManagerForContainer(containerId).updateApplication(unpackedPath);
        } catch (RuntimeException ex) {
            throw new ApplicationServiceException(ex);
        }
    }

    /**
     * Container.fromId turns the id into a Container, and the container manager returns that
     * container's ApplicationInstallationManager policy. A ContainerManagerException is wrapped so
     * callers see only ApplicationServiceException.
     */
    private ApplicationInstallationManager getAppInstallManagerForContainer(String containerId) throws ApplicationServiceException {
        try {
            return containerManager.lookupContainerPolicy(Container.fromId(containerId), ApplicationInstallationManager.class);
        } catch (ContainerManagerException e) {
            throw new ApplicationServiceException(e);
        }
    }
}
