package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({ Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401 })
@Id("lockdown")
public class SamsungMdm4LockdownModule extends BaseLockdownModule {

    @Override
    protected Class<? extends LockdownManager> getLockdownManager() {
        return SamsungMdm4LockdownManager.class;
    }
}
