/*
 * Binds the WiFi configuration helper to Enterprise22WifiConfigurationHelper as one shared
 * instance. The module is marked for platform levels 8 to 13, needs the platform signature, and
 * shares the "wificonfig-helper" id with the 14-to-17 module.
 */
package net.quaritor.mobicontrol.wifi;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.featurecontrol.feature.wifi.Enterprise22WifiConfigurationHelper;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * Configuration Wifi helper module for platforms 8 to 13.
 */
@CompatiblePlatform(min = 8, max = 13)
@Id("wificonfig-helper")
@PlatformSignatureRequired
public class Plus22WifiConfigHelperModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(BaseWifiConfigurationHelper.class).to(Enterprise22WifiConfigurationHelper.class).in(Singleton.class);
    }
}
