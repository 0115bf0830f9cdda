package net.quaritor.mobicontrol.admin;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The maker's API from MDM 3: also silent administrator activation through the device manager.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("admin")
public class SamsungMdmV3AdminModule extends SamsungMdmV2AdminModule {
    @Override
    protected void configure() {
        super.configure();
        bind(MdmDeviceAdministrationManager.class).to(SamsungMdmV3DeviceAdministrationManager.class).in(Singleton.class);
        bind(MdmDeviceAdminLifecycleListener.class).in(Singleton.class);
    }
}
