package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.ApplicationControlCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmInstallCommand;
import net.quaritor.mobicontrol.appcontrol.command.MdmUninstallCommand;
import net.quaritor.mobicontrol.container.UniversalPolicyProvider;

/**
 * A device whose management API installs silently and keeps block and allow lists.
 */
public abstract class MdmApplicationControlModule extends BaseApplicationControlModule {

    @Override
    protected void configureApplications() {
        bind(ApplicationBlackListManager.class).to(getBlackListManagerClass()).in(Singleton.class);
        bind(ApplicationBlacklistProcessor.class).in(Singleton.class);
        bind(ApplicationWhitelistProcessor.class).in(Singleton.class);
        bind(ApplicationUninstallBlockService.class).in(Singleton.class);
        getPolicyProviderBinder().addBinding(ApplicationBlackListManager.class).to(DefaultApplicationBlackListManagerProvider.class);
        getPolicyProviderBinder().addBinding(ApplicationLockManager.class)
                .toInstance(UniversalPolicyProvider.forClass(ApplicationLockManager.class));

        getScriptCommandBinder().addBinding(MdmInstallCommand.NAME).to(MdmInstallCommand.class);
        getScriptCommandBinder().addBinding(MdmUninstallCommand.NAME).to(MdmUninstallCommand.class);
        getScriptCommandBinder().addBinding(ApplicationControlCommand.NAME).to(ApplicationControlCommand.class);

        configureManagers();
    }

    protected Class<? extends ApplicationBlackListManager> getBlackListManagerClass() {
        return DefaultApplicationBlackListManager.class;
    }

    protected abstract void configureManagers();
}
