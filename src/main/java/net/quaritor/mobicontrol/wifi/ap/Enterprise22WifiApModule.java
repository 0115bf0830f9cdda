package net.quaritor.mobicontrol.wifi.ap;

import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * The Wi-Fi hotspot on platforms before 4.0, whose hotspot knows no WPA2.
 */
@CompatiblePlatform(min = 8, max = 13)
@PlatformSignatureRequired
@Id("wifi-ap")
public class Enterprise22WifiApModule extends EnterpriseWifiApModule {

    @Override
    protected void bindSecurityConverter() {
        bind(WifiApSecurityConverter.class).to(GingerbreadSecurityConverter.class);
    }
}
