package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureName;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * Handles apply of the AntivirusProtection option.
 */
public class AntivirusApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = FeatureName.ANTIVIRUS_PROTECTION;

    @Inject
    public AntivirusApplyCommandHandler(@Antivirus final FeatureProcessor featureProcessor) {
        super(featureProcessor);
    }
}
