package net.quaritor.mobicontrol.advsettings;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * Advanced settings: the stored logging settings, applied after startup and by "__setadvsetting".
 */
@Id("advanced-settings")
public class AdvancedSettingsModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AdvancedSettingsProcessor.class).in(Singleton.class);
    }
}
