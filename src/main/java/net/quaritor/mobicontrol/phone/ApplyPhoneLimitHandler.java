/*
 * Connects the FeatureProcessor bound with the @PhoneLimits qualifier to the generic apply-command
 * handler base; NAME gives the command name PhoneLimits.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class ApplyPhoneLimitHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "PhoneLimits";

    @Inject
    public ApplyPhoneLimitHandler(@PhoneLimits FeatureProcessor deviceFeatureProcessor) {
        super(deviceFeatureProcessor);
    }
}
