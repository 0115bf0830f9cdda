package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * A device with the maker's management API (version 3 and later): its application policy installs,
 * locks, stops and backs up applications.
 */
@Id("appcontrol")
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
public class SamsungMdmApplicationControlModule extends MdmApplicationControlModule {

    @Override
    protected void configureManagers() {
        bind(MdmV2ApplicationManager.class).in(Singleton.class);
        bind(ApplicationManager.class).to(MdmV2ApplicationManager.class);
        bind(ApplicationRunManager.class).to(MdmV2ApplicationManager.class);
        bind(ApplicationInfoManager.class).to(MdmV2ApplicationManager.class);
        bind(SamsungMdmV3ApplicationControlManager.class).in(Singleton.class);
        bind(ApplicationControlManager.class).to(SamsungMdmV3ApplicationControlManager.class);
        bind(ApplicationInstallationManager.class).to(SamsungApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationInstallationInfoManager.class).to(SamsungInstallationInfoManager.class).in(Singleton.class);
        bind(ApplicationLockManager.class).to(SamsungApplicationLockManager.class).in(Singleton.class);
        bind(HomeShortcutManager.class).to(SamsungV3HomeShortcutManager.class).in(Singleton.class);
        bind(BaseApplicationWhitelistManager.class).to(Mdm21ApplicationWhitelistManager.class).in(Singleton.class);

        getScriptCommandBinder().addBinding(HomeShortcutCommand.NAME).to(HomeShortcutCommand.class);
        getApplyCommandBinder().addBinding(ApplicationDataBackupApplyHandler.NAME).to(ApplicationDataBackupApplyHandler.class);
        getApplyCommandBinder().addBinding(ApplicationDataRestoreApplyHandler.NAME).to(ApplicationDataRestoreApplyHandler.class);
    }

    @Override
    protected Class<? extends ApplicationBlackListManager> getBlackListManagerClass() {
        return SamsungMdmV3ApplicationBlackListManager.class;
    }
}
