package net.quaritor.mobicontrol.timesync;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Time sync through the maker's date and time policy.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("timesync")
public class SamsungMdmV2TimeSyncModule extends AndroidTimeSyncModule {

    @Override
    protected Class<? extends TimeSyncManager> getTimeSyncManagerClass() {
        return SamsungMdmV2TimeSyncManager.class;
    }
}
