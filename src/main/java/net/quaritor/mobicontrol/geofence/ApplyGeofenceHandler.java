package net.quaritor.mobicontrol.geofence;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * Apply command handler for the geofence feature processor.
 */
public class ApplyGeofenceHandler extends FeatureProcessorApplyCommandHandler {

    public static final String NAME = "geofence";

    @Inject
    public ApplyGeofenceHandler(@Geofence final FeatureProcessor geofenceProcessor) {
        super(geofenceProcessor);
    }

}
