package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.IdentifyActivityCommand;
import net.quaritor.mobicontrol.appcontrol.command.KillApplicationCommand;
import net.quaritor.mobicontrol.appcontrol.command.ManagedAppsListCommand;
import net.quaritor.mobicontrol.appcontrol.command.WipeApplicationCommand;
import net.quaritor.mobicontrol.container.UniversalPolicyProvider;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.uninstall.AgentUninstallCommand;

/**
 * Binds what every application-control configuration shares; the subclass binds the managers that
 * do the work on its kind of device.
 */
public abstract class BaseApplicationControlModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(ApplicationListCollector.class).to(DeviceApplicationsListCollector.class).in(Singleton.class);
        bind(PackageManagerAdapter.class).to(GenericPackageManagerAdapter.class);
        getPolicyProviderBinder().addBinding(ApplicationInstallationManager.class)
                .toInstance(UniversalPolicyProvider.forClass(ApplicationInstallationManager.class));

        getScriptCommandBinder().addBinding(KillApplicationCommand.NAME).to(KillApplicationCommand.class);
        getScriptCommandBinder().addBinding(WipeApplicationCommand.NAME).to(WipeApplicationCommand.class);
        getScriptCommandBinder().addBinding(IdentifyActivityCommand.NAME).to(IdentifyActivityCommand.class);
        getScriptCommandBinder().addBinding(ManagedAppsListCommand.NAME).to(ManagedAppsListCommand.class);
        getScriptCommandBinder().addBinding(AgentUninstallCommand.NAME).to(AgentUninstallCommand.class);

        configureApplications();
    }

    protected abstract void configureApplications();
}
