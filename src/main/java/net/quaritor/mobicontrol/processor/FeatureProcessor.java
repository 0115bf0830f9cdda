package net.quaritor.mobicontrol.processor;

/**
 * This is the contract for every feature processor: apply, wipe and rollback. Admin-based
 * implementations only submit the work to a pipeline. A call that returns without an exception
 * therefore does not mean the policy is already in place.
 */
public interface FeatureProcessor {

    /**
     * Applies the policy of a feature.
     *
     * @throws FeatureProcessorException if some error occurs in {@link FeatureProcessor}
     */
    void apply() throws FeatureProcessorException;

    /**
     * Removes the policy of a feature.
     *
     * @throws FeatureProcessorException if some error occurs in {@link FeatureProcessor}
     */
    void wipe() throws FeatureProcessorException;

    /**
     * Rolls back the feature policy into its original state.
     *
     * @throws FeatureProcessorException if some error occurs in {@link FeatureProcessor}
     */
    void rollback() throws FeatureProcessorException;
}
