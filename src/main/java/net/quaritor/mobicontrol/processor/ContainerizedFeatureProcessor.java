package net.quaritor.mobicontrol.processor;

import org.jetbrains.annotations.Nullable;

/**
 * <p>Feature processor that applies or wipes its policy for a given container.</p>
 */
public interface ContainerizedFeatureProcessor extends FeatureProcessor {

    /**
     * containerId may be null. The base class passes the id of each owned container that is not
     * the device.
     */
    void applyForContainer(@Nullable String containerId) throws FeatureProcessorException;

    void wipeForContainer(@Nullable String containerId) throws FeatureProcessorException;
}
