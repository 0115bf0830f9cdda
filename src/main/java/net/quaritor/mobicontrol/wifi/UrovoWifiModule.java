/*
 * Guice module for Urovo devices under the id wifi: the generic mapper and UrovoWiFiManager serve
 * as singletons, and WiFiProcessor is bound as the FeatureProcessor, whereas the Samsung module
 * binds WiFiProcessor to itself.
 */
package net.quaritor.mobicontrol.wifi;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.wifi.mapper.WifiMapper;

@Id("wifi")
@CompatibleVendor(Vendor.UROVO)
public class UrovoWifiModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(WifiMapper.class).to(GenericWifiMapper.class).in(Singleton.class);
        bind(WiFiManager.class).to(UrovoWiFiManager.class).in(Singleton.class);
        bind(FeatureProcessor.class).to(WiFiProcessor.class).in(Singleton.class);
    }
}
