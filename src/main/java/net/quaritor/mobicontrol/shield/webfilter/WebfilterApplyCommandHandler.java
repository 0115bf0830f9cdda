package net.quaritor.mobicontrol.shield.webfilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureName;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * Handles apply of the WebFilter option.
 */
public class WebfilterApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = FeatureName.WEB_FILTER;

    @Inject
    public WebfilterApplyCommandHandler(@Webfilter final FeatureProcessor featureProcessor) {
        super(featureProcessor);
    }
}
