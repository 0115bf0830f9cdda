/*
 * Turns a failure carrying a feature name into an unsupported-feature report through
 * UnsupportedFeatureManager.
 */
package net.quaritor.mobicontrol.processor;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.pipeline.ExceptionHandler;

import org.jetbrains.annotations.NotNull;

public class FeatureProcessorExceptionHandler implements ExceptionHandler {

    private final UnsupportedFeatureManager service;

    @Inject
    public FeatureProcessorExceptionHandler(@NotNull final UnsupportedFeatureManager service) {
        this.service = service;
    }

    @Override
    public void handle(@NotNull final Throwable e) {
        // Any other Throwable is not acted on.
        if (e instanceof FeatureProcessorException) {
            String featureName = ((FeatureProcessorException) e).getFeatureName();

            service.unsupportedFeature(featureName);
        }
    }
}
