/*
 * Guice module that wires the Samsung Wi-Fi stack as singletons: SamsungWifiMapper builds
 * profiles, SamsungWifiManager applies them through WifiPolicy, and WiFiProcessor is bound to
 * itself. It is annotated for Samsung devices with the listed Samsung MDM versions, under the id
 * wifi.
 */
package net.quaritor.mobicontrol.wifi;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.wifi.mapper.SamsungWifiMapper;
import net.quaritor.mobicontrol.wifi.mapper.WifiMapper;

@CompatibleMdm({Mdm.SAMSUNG_MDM2,Mdm.SAMSUNG_MDM21,Mdm.SAMSUNG_MDM3,Mdm.SAMSUNG_MDM4,Mdm.SAMSUNG_MDM401})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("wifi")
public class SamsungWifiModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(WifiMapper.class).to(SamsungWifiMapper.class).in(Singleton.class);
        bind(WiFiManager.class).to(SamsungWifiManager.class).in(Singleton.class);
        bind(WiFiProcessor.class).in(Singleton.class);
    }
}
