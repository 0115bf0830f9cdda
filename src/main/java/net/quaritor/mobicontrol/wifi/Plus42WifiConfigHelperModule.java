/*
 * Guice module that makes Enterprise42WifiConfigurationHelper the one shared
 * BaseWifiConfigurationHelper. It is annotated for platform level 18 and up, for builds with the
 * platform signature, and with the id wificonfig-helper.
 */
package net.quaritor.mobicontrol.wifi;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.featurecontrol.feature.wifi.Enterprise42WifiConfigurationHelper;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

@CompatiblePlatform(min = 18)
@Id("wificonfig-helper")
@PlatformSignatureRequired
public class Plus42WifiConfigHelperModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(BaseWifiConfigurationHelper.class).to(Enterprise42WifiConfigurationHelper.class).in(Singleton.class);
    }
}
