/*
 * Exposes the web bookmark feature processor to scripts under the command name in NAME; Guice
 * injects the processor bound with @WebBookmark, and the base handler runs it.
 */
package net.quaritor.mobicontrol.browser.bookmark;

import javax.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * Script handler for WebBookmark Feature Processor.
 */
public class WebBookmarkApplyHandler extends FeatureProcessorApplyCommandHandler {

    public static final String NAME = "WebBookmark";

    @Inject
    public WebBookmarkApplyHandler(@WebBookmark FeatureProcessor featureProcessor) {
        super(featureProcessor);
    }
}
