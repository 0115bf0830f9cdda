package net.quaritor.mobicontrol.macro;

import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.labels.CustomAttributeMacroItem;
import net.quaritor.mobicontrol.module.Id;

/**
 * The agent's macros: the default list plus the device name, enrolled e-mail, ESN, network and
 * custom attribute macros.
 */
@Id("macro")
public class MacroModule extends BaseMacroModule {

    @Override
    protected void configureMacroItems(final MapBinder<String, MacroItemReplacer> itemMapBinder) {
        super.configureMacroItems(itemMapBinder);
        itemMapBinder.addBinding(McDeviceNameMacro.class.getName()).to(McDeviceNameMacro.class);
        itemMapBinder.addBinding(EnrolledUserEmailMacro.class.getName()).to(EnrolledUserEmailMacro.class);
        itemMapBinder.addBinding(IpAddressNetworkMacro.class.getName()).to(IpAddressNetworkMacro.class);
        itemMapBinder.addBinding(MacAddressNetworkMacro.class.getName()).to(MacAddressNetworkMacro.class);
        itemMapBinder.addBinding(HostNameNetworkMacro.class.getName()).to(HostNameNetworkMacro.class);
        itemMapBinder.addBinding(SsidNetworkMacro.class.getName()).to(SsidNetworkMacro.class);
        itemMapBinder.addBinding(RssiNetworkMacro.class.getName()).to(RssiNetworkMacro.class);
        itemMapBinder.addBinding(CustomAttributeMacroItem.class.getName()).to(CustomAttributeMacroItem.class);
        bindEsnMacro(itemMapBinder);
    }

    protected void bindEsnMacro(final MapBinder<String, MacroItemReplacer> itemMapBinder) {
        itemMapBinder.addBinding(EsnMacro.class.getName()).to(EsnMacro.class);
    }
}
