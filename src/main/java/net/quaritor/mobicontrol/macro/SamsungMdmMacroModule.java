package net.quaritor.mobicontrol.macro;

import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * On Samsung MDM 2 and later %esn% gives the serial number the device maker's API reports.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("macro")
public class SamsungMdmMacroModule extends MacroModule {

    @Override
    protected void bindEsnMacro(final MapBinder<String, MacroItemReplacer> itemMapBinder) {
        itemMapBinder.addBinding(SamsungEsnMacro.class.getName()).to(SamsungEsnMacro.class);
    }
}
