/*
 * Carries the name of the feature whose processing failed, next to the usual message and cause.
 * FeatureProcessorExceptionHandler reads that name to report the feature as unsupported.
 */
package net.quaritor.mobicontrol.processor;

import java.util.List;

import net.quaritor.mobicontrol.MobiControlException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeatureProcessorException extends MobiControlException {

    /**
     * Set by every constructor; the value handed to UnsupportedFeatureManager on failure.
     */
    private final String featureName;

    public FeatureProcessorException(@NotNull final String featureName, @Nullable final List<FeatureProcessorException> causes) {
        this.featureName = featureName;
    }

    /**
     * Takes only the feature name, leaving message and cause unset.
     */
    public FeatureProcessorException(@NotNull final String featureName) {
        this.featureName = featureName;
    }

    public FeatureProcessorException(@NotNull final String featureName, @NotNull final String message) {
        super(message);
        this.featureName = featureName;
    }

    /**
     * Keeps both a message and an underlying cause along with the feature name.
     */
    public FeatureProcessorException(@NotNull final String featureName, @NotNull final String message, @Nullable final Throwable cause) {
        super(message, cause);
        this.featureName = featureName;
    }

    public FeatureProcessorException(@NotNull final String featureName, @Nullable final Throwable cause) {
        super(cause);
        this.featureName = featureName;
    }

    public String getFeatureName() {
        return featureName;
    }
}
