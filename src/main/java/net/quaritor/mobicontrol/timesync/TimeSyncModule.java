/*
 * Guice module wiring for the time-sync feature. Subclasses contribute the preference features for
 * the @TimeSyncMap map. The module binds the processor, storage, SNTP client and the "timesync"
 * apply-command handler.
 */
package net.quaritor.mobicontrol.timesync;

import com.google.inject.multibindings.MapBinder;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

abstract class TimeSyncModule extends FeatureModule {
    @Override
    protected void configure() {
        // The map binder is created here, and configurePreferences is called immediately so that
        // subclasses can add entries keyed by setting name.
        final MapBinder<String, TimeSettingPreferencesBase> featureBinder =
                MapBinder.newMapBinder(binder(), String.class, TimeSettingPreferencesBase.class, TimeSyncMap.class);
        configurePreferences(featureBinder);


        bind(FeatureProcessor.class).annotatedWith(TimeSync.class).to(TimeSyncProcessor.class);
        bind(TimeSyncStorage.class).in(Singleton.class);
        bind(SntpClient.class).in(Singleton.class);

        // The "timesync" apply command is served by a singleton TimeSyncHandler.
        getApplyCommandBinder().addBinding("timesync").to(TimeSyncHandler.class).in(Singleton.class);
    }

    /**
     * Implementations add one binding for each system time preference to switch, for example
     * "auto_time".
     */
    protected abstract void configurePreferences(MapBinder<String, TimeSettingPreferencesBase> preferences);
}
