package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Reboots through the device maker's API.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm(Mdm.SAMSUNG_MDM1)
@Id("device")
public class SamsungMdmV1DeviceModule extends DeviceModule {

    @Override
    protected Class<? extends DeviceManager> getDeviceManager() {
        return MdmV1DeviceManager.class;
    }
}
