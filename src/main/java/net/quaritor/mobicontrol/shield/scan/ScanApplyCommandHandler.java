/*
 * Defines the apply handler for the "scan" command by giving the
 * FeatureProcessorApplyCommandHandler base class the FeatureProcessor bound with the @Scan
 * qualifier, so that base class does all of the work.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

public class ScanApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    /**
     * Command name under which this handler is looked up.
     */
    public static final String NAME = "scan";

    @Inject
    public ScanApplyCommandHandler(
            @Scan final FeatureProcessor scanProcessor) {

        super(scanProcessor);

    }
}
