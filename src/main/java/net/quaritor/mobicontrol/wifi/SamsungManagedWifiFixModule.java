package net.quaritor.mobicontrol.wifi;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * A work-around module for Samsung's 'Managed WiFi' setting: binds the service
 * that re-applies Wi-Fi policies when they could have been reset.
 */
@CompatibleMdm({ Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401 })
@CompatibleVendor(Vendor.SAMSUNG)
@Id("wifi-fix")
public class SamsungManagedWifiFixModule extends FeatureModule {

    // The service is a singleton, so one instance receives all three broadcasts. This module
    // applies only to Samsung MDM4 and MDM401.
    @Override
    protected void configure() {
        bind(SamsungManagedWifiFixService.class).in(Singleton.class);
    }
}
