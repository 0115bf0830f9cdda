package net.quaritor.mobicontrol.hardware;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Hardware queries through the maker's device inventory (serial number, SD card sizes).
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("hardware")
public class SamsungMdm2xHardwareModule extends HardwareModule {

    @Override
    protected Class<? extends HardwareInfo> getHardwareInfoClass() {
        return SamsungMdm2xHardwareInfo.class;
    }

    @Override
    protected Class<? extends MemoryInfo> getMemoryInfoClass() {
        return SamsungMdm2xMemoryInfo.class;
    }
}
