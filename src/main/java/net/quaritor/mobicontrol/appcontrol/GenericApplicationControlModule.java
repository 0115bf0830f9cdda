package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.GenericApplicationControlCommand;
import net.quaritor.mobicontrol.appcontrol.command.GenericUninstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.InstallCommand;
import net.quaritor.mobicontrol.module.Id;

/**
 * Any device: installs through the system installer screen and blocks applications by watching the
 * foreground activity.
 */
@Id("appcontrol")
public class GenericApplicationControlModule extends BaseApplicationControlModule {

    @Override
    protected void configureApplications() {
        bind(ApplicationManager.class).to(GenericApplicationManager.class).in(Singleton.class);
        bind(ApplicationControlManager.class).to(GenericApplicationControlManager.class).in(Singleton.class);
        bind(ApplicationInstallationManager.class).to(GenericApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationInstallationInfoManager.class).to(DefaultInstallationInfoManager.class).in(Singleton.class);
        bind(ApplicationRunManager.class).to(NullApplicationRunManager.class);
        bind(GenericProgramControlProcessor.class).in(Singleton.class);

        getScriptCommandBinder().addBinding(InstallCommand.NAME).to(InstallCommand.class);
        getScriptCommandBinder().addBinding(GenericUninstallCommand.NAME).to(GenericUninstallCommand.class);
        getScriptCommandBinder().addBinding(GenericApplicationControlCommand.NAME).to(GenericApplicationControlCommand.class);
    }
}
