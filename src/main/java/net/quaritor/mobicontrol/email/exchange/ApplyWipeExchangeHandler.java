/*
 * Implements the script command named "wipeeas": when applied, it ignores its arguments, asks the
 * injected email processor to wipe, and answers with an OK result. A FeatureProcessorException
 * from the wipe is wrapped in an ApplyCommandHandlerException, so the script layer sees a single
 * failure type.
 */
package net.quaritor.mobicontrol.email.exchange;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.email.EmailProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandlerException;

import org.jetbrains.annotations.NotNull;

/**
 * The Class ApplyWipeExchangeHandler.
 */
public class ApplyWipeExchangeHandler implements ApplyCommandHandler {

    /** The Constant NAME. */
    public static final String NAME = "wipeeas";

    /** The eas settings processor. */
    private final EmailProcessor easSettingsProcessor;

    /**
     * Instantiates a new apply wipe exchange handler.
     *
     * @param easSettingsProcessor
     *            the eas settings processor
     */
    @Inject
    public ApplyWipeExchangeHandler(@NotNull final EmailProcessor easSettingsProcessor) {
        super();
        this.easSettingsProcessor = easSettingsProcessor;
    }

    /*
     * (non-Javadoc)
     * @see
     * net.quaritor.mobicontrol.script.command.ApplyCommandHandler#apply(java.lang.
     * String[])
     */
    @Override
    public CommandResult apply(final String[] args) throws ApplyCommandHandlerException {
        try {
            easSettingsProcessor.wipe();
            return CommandResult.ok();
        } catch (final FeatureProcessorException e) {
            // The original exception is kept as the cause, and no result is returned, so the
            // caller never gets OK after a failed wipe.
            throw new ApplyCommandHandlerException(e);
        }
    }
}
