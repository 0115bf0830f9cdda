/*
 * Apply-command handler built on FeatureProcessorApplyCommandHandler and injected with the
 * FeatureProcessor bound under the MdmLog annotation; all its behaviour comes from the superclass.
 */
package net.quaritor.mobicontrol.logging;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

import org.jetbrains.annotations.NotNull;

public class MdmLogApplyHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "MdmLog";

    @Inject
    public MdmLogApplyHandler(@MdmLog @NotNull final FeatureProcessor featureProcessor) {
        super(featureProcessor);
    }
}
