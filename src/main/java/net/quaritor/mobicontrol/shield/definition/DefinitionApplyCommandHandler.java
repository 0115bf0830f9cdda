/*
 * Binds apply handling of the definition option to the FeatureProcessor qualified with
 * @Definition; everything else about applying comes from the inherited
 * FeatureProcessorApplyCommandHandler.
 */
package net.quaritor.mobicontrol.shield.definition;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * Handles apply of DEFINITION option.
 */
public class DefinitionApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "definition";

    @Inject
    public DefinitionApplyCommandHandler(@Definition FeatureProcessor featureProcessor) {
        super(featureProcessor);
    }

}
