package net.quaritor.mobicontrol.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.configuration.ResetFailedRcDetectionFlagCommand;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.script.command.AdminModeToggle;
import net.quaritor.mobicontrol.script.command.ApplyCommand;
import net.quaritor.mobicontrol.script.command.DeviceAdminCommand;
import net.quaritor.mobicontrol.script.command.EnableDisableLockdown;
import net.quaritor.mobicontrol.script.command.OnMissingApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ReloadAlertSchedulesCommand;
import net.quaritor.mobicontrol.script.command.ReportingOnMissingApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.SetAdvancedSettingsCommand;
import net.quaritor.mobicontrol.script.command.SqlCommand;
import net.quaritor.mobicontrol.script.command.WriteSecureSettingsCommand;

/**
 * The agent's script engine with the commands of the script folders that run on every device.
 */
@Id("script")
public class ScriptModule extends BaseScriptModule {

    @Override
    public void configure() {
        super.configure();
        bind(OnMissingApplyCommandHandler.class).to(ReportingOnMissingApplyCommandHandler.class);
    }

    @Override
    protected void configureCommands(final MapBinder<String, ScriptCommand> mapBinder) {
        super.configureCommands(mapBinder);
        mapBinder.addBinding(ApplyCommand.NAME).to(ApplyCommand.class).in(Singleton.class);
        mapBinder.addBinding(EnableDisableLockdown.NAME).to(EnableDisableLockdown.class).in(Singleton.class);
        mapBinder.addBinding(AdminModeToggle.NAME).to(AdminModeToggle.class).in(Singleton.class);
        mapBinder.addBinding(DeviceAdminCommand.NAME).to(DeviceAdminCommand.class).in(Singleton.class);
        mapBinder.addBinding(SqlCommand.NAME).to(SqlCommand.class).in(Singleton.class);
        mapBinder.addBinding(SetAdvancedSettingsCommand.NAME).to(SetAdvancedSettingsCommand.class).in(Singleton.class);
        mapBinder.addBinding(WriteSecureSettingsCommand.NAME).to(WriteSecureSettingsCommand.class).in(Singleton.class);
        mapBinder.addBinding(ReloadAlertSchedulesCommand.NAME).to(ReloadAlertSchedulesCommand.class).in(Singleton.class);
        mapBinder.addBinding(ResetFailedRcDetectionFlagCommand.NAME).to(ResetFailedRcDetectionFlagCommand.class).in(Singleton.class);
    }
}
