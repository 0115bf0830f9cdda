package net.quaritor.mobicontrol.packager;

import com.google.inject.Singleton;

import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.handlers.DeltaPackageListHandler;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Packages (.pcg) from the server: their list message, their install and uninstall, and the script
 * commands that drive them.
 */
@Id("packager")
public class PackagerModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(SotiPackageProcessor.class).to(DefaultSotiPackageProcessor.class);
        bind(InstallationAction.class).annotatedWith(Installer.class).to(PackageInstaller.class);
        bind(InstallationAction.class).annotatedWith(Uninstaller.class).to(PackageUninstaller.class);

        getMessageHandlerBinder().addBinding(CommMsgBase.DELTA_PACKAGE_LIST_MSG).to(DeltaPackageListHandler.class).in(Singleton.class);

        getScriptCommandBinder().addBinding(InstallPackageCommand.NAME).to(InstallPackageCommand.class);
        getScriptCommandBinder().addBinding(UninstallPackage.NAME).to(UninstallPackage.class);
        getScriptCommandBinder().addBinding(AbortPackageCommand.NAME).to(AbortPackageCommand.class);
        getScriptCommandBinder().addBinding(FinishPackageCommand.NAME).to(FinishPackageCommand.class);
        getApplyCommandBinder().addBinding(ApplyPackagesHandler.NAME).to(ApplyPackagesHandler.class);
    }
}
