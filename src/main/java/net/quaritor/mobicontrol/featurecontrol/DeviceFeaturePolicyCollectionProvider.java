package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyProvider;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * Gives every container the device features of the configuration.
 */
public class DeviceFeaturePolicyCollectionProvider implements PolicyProvider<DeviceFeaturePolicyCollection> {
    private final DeviceFeaturePolicyCollection collection;

    @Inject
    public DeviceFeaturePolicyCollectionProvider(@DeviceFeatures @NotNull final Set<DeviceFeature> deviceFeatures) {
        Assert.notNull(deviceFeatures, "deviceFeatures parameter can't be null.");
        collection = new DeviceFeaturePolicyCollection(deviceFeatures);
    }

    @Override
    public DeviceFeaturePolicyCollection get(final Container container) {
        return collection;
    }
}
