/*
 * Apply-command handler registered under NAME "Browser". It passes the browser FeatureProcessor,
 * selected through the BrowserPolicyFeature binding annotation, to the generic
 * FeatureProcessorApplyCommandHandler base.
 */
package net.quaritor.mobicontrol.browser;

import javax.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class BrowserPolicyApplyHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "Browser";

    @Inject
    public BrowserPolicyApplyHandler(@BrowserPolicyFeature FeatureProcessor processor) {
        super(processor);
    }
}
