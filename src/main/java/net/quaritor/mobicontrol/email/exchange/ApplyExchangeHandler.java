package net.quaritor.mobicontrol.email.exchange;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.email.EmailProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

import org.jetbrains.annotations.NotNull;

/**
 * The Class ApplyExchangeHandler.
 */
public class ApplyExchangeHandler extends FeatureProcessorApplyCommandHandler {

    /** The Constant NAME. */
    public static final String NAME = "eas";

    /**
     * Instantiates a new apply exchange handler.
     *
     * @param easSettingsProcessor EAS settings processor
     */
    @Inject
    public ApplyExchangeHandler(@NotNull final EmailProcessor easSettingsProcessor) {
        // Behaviour comes entirely from the base handler; this subclass only supplies the email
        // processor it works with and the constant NAME.
        super(easSettingsProcessor);
    }
}
