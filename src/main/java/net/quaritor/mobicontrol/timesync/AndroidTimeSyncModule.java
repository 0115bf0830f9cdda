package net.quaritor.mobicontrol.timesync;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.module.Id;

/**
 * Time sync through the system: AlarmManager sets the time and zone, and the automatic date and
 * zone settings are switched off while the agent syncs.
 */
@Id("timesync")
public class AndroidTimeSyncModule extends TimeSyncModule {

    @Override
    protected void configure() {
        super.configure();
        bind(TimeSyncManager.class).to(getTimeSyncManagerClass()).in(Singleton.class);
        bind(TimeAdjustProcessor.class).in(Singleton.class);
    }

    @Override
    protected void configurePreferences(final MapBinder<String, TimeSettingPreferencesBase> preferences) {
        preferences.addBinding(TimeSettingsPreferences.AUTO_TIME).to(TimeSettingsPreferences.class);
        preferences.addBinding(TimeZoneSettingsPreferences.AUTO_TIME_ZONE).to(TimeZoneSettingsPreferences.class);
    }

    protected Class<? extends TimeSyncManager> getTimeSyncManagerClass() {
        return AndroidPlusTimeSyncManager.class;
    }
}
