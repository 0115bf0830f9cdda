package net.quaritor.mobicontrol.wifi;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * The proxy of configured Wi-Fi networks, set in the platform's network configuration by a
 * platform-signed agent: the resetwifiproxy script command.
 */
@PlatformSignatureRequired
@Id("wifi-proxy")
public class WifiProxyModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(WifiProxyManager.class).to(EnterpriseWifiProxyManager.class).in(Singleton.class);
        bind(WifiProxyProcessor.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(ResetWifiProxyCommand.NAME).to(ResetWifiProxyCommand.class);
    }
}
