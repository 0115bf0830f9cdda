package net.quaritor.mobicontrol.processor;

import java.util.List;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Base class for feature processors that apply or wipe their policy for the containers they are owned by.</p>
 */
public abstract class BaseContainerizedFeatureProcessor implements ContainerizedFeatureProcessor {
    @NotNull
    private final ContainerManager containerManager;

    protected BaseContainerizedFeatureProcessor(@NotNull final ContainerManager containerManager) {
        this.containerManager = containerManager;
    }

    /**
     * Applies policy for owned containers. It iterates through the containers which are owned by
     * and applies policy for each of them, skipping the device.
     *
     * @throws FeatureProcessorException
     */
    @Override
    public void apply() throws FeatureProcessorException {
        // Only containers the manager reports as owned are visited. An empty list makes apply a
        // no-op.
        final List<Container> containers = containerManager.getOwnedContainers();
        for (final Container container : containers) {
            // The device entry is skipped, so applyForContainer never receives the device's id.
            if (!container.isDevice()) {
                // An exception from one container ends the loop, and the containers after it are
                // not applied.
                applyForContainer(container.getId());
            }
        }
    }

    /**
     * Wipes policy for containers owned by, skipping the device.
     *
     * @throws FeatureProcessorException
     */
    @Override
    public void wipe() throws FeatureProcessorException {
        final List<Container> containers = containerManager.getOwnedContainers();
        for (final Container container : containers) {
            if (!container.isDevice()) {
                wipeForContainer(container.getId());
            }
        }
    }

    /**
     * Calls wipe to remove the policy from a feature.
     *
     * @throws FeatureProcessorException
     */
    @Override
    public void rollback() throws FeatureProcessorException {
        // Rollback is the same as wipe here. It removes the policy from every owned container
        // except the device.
        wipe();
    }

    @NotNull
    public ContainerManager getContainerManager() {
        return containerManager;
    }
}
