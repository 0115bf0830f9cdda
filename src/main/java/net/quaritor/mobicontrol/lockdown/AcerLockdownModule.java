package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleVendor(Vendor.ACER)
@CompatibleMdm(Mdm.ACER_MDM0)
@Id("lockdown")
public class AcerLockdownModule extends BaseLockdownModule {

    @Override
    protected Class<? extends LockdownManager> getLockdownManager() {
        return AcerLockdownManager.class;
    }
}
