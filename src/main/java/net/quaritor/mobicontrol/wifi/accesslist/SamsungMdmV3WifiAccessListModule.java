package net.quaritor.mobicontrol.wifi.accesslist;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

/**
 * Allowed and denied Wi-Fi networks through the maker's Wi-Fi policy: the "WifiAccessRule" apply
 * command.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("wifi-access-list")
public class SamsungMdmV3WifiAccessListModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(WifiAccessListManager.class).to(SamsungV3WifiAccessListManager.class).in(Singleton.class);
        bind(FeatureProcessor.class).annotatedWith(WifiACLFeature.class).to(WifiAccessListProcessor.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(ApplyWifiListControlHandler.NAME).to(ApplyWifiListControlHandler.class);
    }
}
