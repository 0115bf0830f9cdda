package net.quaritor.mobicontrol.wifi.ap;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * The Wi-Fi hotspot through the platform's hotspot API, open to a platform-signed agent: the
 * "WifiAp" apply command, the wifiapenable script command and the hotspot state in the snapshot.
 */
@CompatiblePlatform(min = 14)
@PlatformSignatureRequired
@Id("wifi-ap")
public class EnterpriseWifiApModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(WifiApManager.class).to(EnterpriseWifiApManager.class).in(Singleton.class);
        bindSecurityConverter();
        getApplyCommandBinder().addBinding(WifiApApplyHandler.NAME).to(WifiApApplyHandler.class);
        getScriptCommandBinder().addBinding(WifiApEnableCommand.NAME).to(WifiApEnableCommand.class);
        getSnapshotItemBinder().addBinding(WifiApSnapshotItem.NAME).to(WifiApSnapshotItem.class);
    }

    protected void bindSecurityConverter() {
        bind(WifiApSecurityConverter.class).to(IcsSecurityConverter.class);
    }
}
