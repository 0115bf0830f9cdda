package net.quaritor.mobicontrol.wifi;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.wifi.mapper.WifiMapper;

/**
 * Wi-Fi networks through the platform's Wi-Fi manager, on devices without a maker's Wi-Fi module.
 */
@Id("wifi")
public class GenericWifiModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(WifiMapper.class).to(GenericWifiMapper.class).in(Singleton.class);
        bind(WiFiManager.class).to(GenericWiFiManager.class).in(Singleton.class);
        bind(WiFiProcessor.class).in(Singleton.class);
    }
}
