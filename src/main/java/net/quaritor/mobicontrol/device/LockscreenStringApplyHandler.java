/*
 * Passes the FeatureProcessor that Guice binds under @LockscreenString to the generic
 * apply-command handler, whose inherited behaviour then drives the "LockscreenString" feature.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * Apply handler for lockscreen string.
 * @see LockscreenStringProcessor
 */
public class LockscreenStringApplyHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "LockscreenString";

    @Inject
    public LockscreenStringApplyHandler(@LockscreenString final FeatureProcessor featureProcessor) {
        super(featureProcessor);
    }
}
