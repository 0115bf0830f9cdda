/*
 * Wires the @Apn-qualified feature processor, injected by Guice, into the inherited apply-command
 * handling; NAME holds the string "apn".
 */
package net.quaritor.mobicontrol.apn;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class ApplyApnSettingsHandler extends FeatureProcessorApplyCommandHandler {

    public static final String NAME = "apn";

    @Inject
    public ApplyApnSettingsHandler(@Apn FeatureProcessor apnFeatureProcessor) {
        super(apnFeatureProcessor);
    }

}
