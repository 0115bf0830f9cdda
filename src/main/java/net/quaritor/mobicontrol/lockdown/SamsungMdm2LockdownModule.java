package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({ Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21 })
@Id("lockdown")
public class SamsungMdm2LockdownModule extends BaseLockdownModule {

    @Override
    protected Class<? extends LockdownManager> getLockdownManager() {
        return SamsungMdm2LockdownManager.class;
    }
}
