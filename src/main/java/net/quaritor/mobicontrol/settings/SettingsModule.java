package net.quaritor.mobicontrol.settings;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * Binds the settings storage over the settings database.
 */
@Id("settings")
public class SettingsModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(SettingsStorage.class).toProvider(SettingsStorageProvider.class).in(Singleton.class);
    }
}
