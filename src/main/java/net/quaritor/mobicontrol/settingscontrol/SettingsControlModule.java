package net.quaritor.mobicontrol.settingscontrol;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * "watchsettings on|off": reports changes of the system and secure settings to the server.
 */
@Id("settings-control")
public class SettingsControlModule extends FeatureModule {

    @Override
    protected void configure() {
        getScriptCommandBinder().addBinding(WatchSettingsCommand.NAME).to(WatchSettingsCommand.class);
    }
}
