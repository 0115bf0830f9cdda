package net.quaritor.mobicontrol.geofence;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

/**
 * Geofencing: the policy processor reached by "apply geofence", and the notifier that sends the
 * fence alerts, queued while there is no connection.
 */
@Id("geofence")
public class GeofenceModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(FeatureProcessor.class).annotatedWith(Geofence.class).to(GeofenceProcessor.class).in(Singleton.class);
        bind(GeofenceEventNotifier.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(ApplyGeofenceHandler.NAME).to(ApplyGeofenceHandler.class).in(Singleton.class);
    }
}
