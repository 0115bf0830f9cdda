package net.quaritor.mobicontrol.timesync;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * Apply command handler ("apply timesync") for the time sync feature processor.
 */
public class TimeSyncHandler extends FeatureProcessorApplyCommandHandler {

    public static final String NAME = "timesync";

    @Inject
    public TimeSyncHandler(@TimeSync final FeatureProcessor timeSyncProcessor) {
        super(timeSyncProcessor);
    }
}
