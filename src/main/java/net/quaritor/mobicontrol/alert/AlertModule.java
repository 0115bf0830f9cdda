package net.quaritor.mobicontrol.alert;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.script.command.ReloadAlertSchedulesCommand;

/**
 * Alerts: one engine schedules the rules of the Alert section; a command reloads them.
 */
@Id("alert")
public class AlertModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(AlertEngine.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(ReloadAlertSchedulesCommand.NAME).to(ReloadAlertSchedulesCommand.class).in(Singleton.class);
    }
}
