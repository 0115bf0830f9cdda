package net.quaritor.mobicontrol.ui;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.MdmVersionService;
import net.quaritor.mobicontrol.configuration.SamsungMdmVersionService;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The screens on a Samsung MDM, whose version the device screen reads from the device manager.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM1, Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("ui")
public class SamsungUiModule extends UiModule {

    @Override
    protected Class<? extends MdmVersionService> getMdmVersionServiceClass() {
        return SamsungMdmVersionService.class;
    }
}
