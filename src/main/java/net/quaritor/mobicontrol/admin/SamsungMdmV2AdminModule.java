package net.quaritor.mobicontrol.admin;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The maker's API from MDM 2: the administrator receiver that keeps the agent when its removal is
 * blocked, and the devadmin command that blocks or allows that removal.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21})
@Id("admin")
public class SamsungMdmV2AdminModule extends AdminModule {
    @Override
    protected void configure() {
        super.configure();
        getScriptCommandBinder().addBinding(DisableDeviceAdmin.NAME).to(DisableDeviceAdmin.class).in(Singleton.class);
    }

    @Override
    protected Class<? extends DeviceAdmin> getAdminReceiver() {
        return SamsungMdmV2DeviceAdmin.class;
    }
}
