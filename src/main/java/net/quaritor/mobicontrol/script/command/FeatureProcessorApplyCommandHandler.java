/*
 * Adapts a FeatureProcessor to the apply-command handler contract. No arguments applies the
 * feature, a first argument of "wipe" wipes it, and anything else returns failed. Processor
 * exceptions are wrapped in ApplyCommandHandlerException.
 */
package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.script.CommandResult;

import org.jetbrains.annotations.NotNull;

public class FeatureProcessorApplyCommandHandler implements ApplyCommandHandler {
    protected static final String WIPE = "wipe";

    private final FeatureProcessor featureProcessor;

    public FeatureProcessorApplyCommandHandler(@NotNull FeatureProcessor featureProcessor) {
        this.featureProcessor = featureProcessor;
    }

    @Override
    public CommandResult apply(String[] args) throws ApplyCommandHandlerException {
        try {
            if (args.length == 0) {
                featureProcessor.apply();
            } else if (args.length > 0 && WIPE.equals(args[0])) {
                featureProcessor.wipe();
            } else {
                return CommandResult.failed();
            }
            return CommandResult.ok();
        } catch (FeatureProcessorException e) {
            throw new ApplyCommandHandlerException(e);
        }
    }
}
