/*
 * Wraps a set of device features so that callers can ask whether any feature claims a key, combine
 * two collections, and run a handler over each feature.
 */
package net.quaritor.mobicontrol.featurecontrol;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;

/**
 * Holds all currently supported Device features. Immutable class.
 * 
 */
public class DeviceFeaturePolicyCollection {

    private final Set<DeviceFeature> deviceFeatures;

    /**
     * Stores the given set as is, without copying it, so the instance stays unchanged only if the
     * caller leaves that set alone afterwards.
     */
    DeviceFeaturePolicyCollection(final @NotNull Set<DeviceFeature> deviceFeatures) {
        this.deviceFeatures = deviceFeatures;
    }

    static DeviceFeaturePolicyCollection empty() {
        return new DeviceFeaturePolicyCollection(new HashSet<DeviceFeature>());
    }

    public boolean isFeatureSupported(final @NotNull String key) {
        // Matches the key by exact string against each feature's key set.
        return FIterable.of(deviceFeatures).any(new F<Boolean, DeviceFeature>() {
            @Override
            public Boolean f(final DeviceFeature deviceFeature) {
                return deviceFeature.getKeys().contains(key);
            }
        });
    }

    public DeviceFeaturePolicyCollection merge(final @NotNull DeviceFeaturePolicyCollection collection) {

        // Builds a new set so that neither input changes, and features equal in both collections
        // appear only once.
        Set<DeviceFeature> featureSet = new HashSet<DeviceFeature>();
        featureSet.addAll(deviceFeatures);
        featureSet.addAll(collection.deviceFeatures);

        return new DeviceFeaturePolicyCollection(featureSet);
    }

    /**
     * Apply provided handler to every feature.
     * 
     * @param handler
     */
    public void apply(final F<Void, DeviceFeature> handler) {
        FIterable.of(deviceFeatures).apply(handler);
    }
}
