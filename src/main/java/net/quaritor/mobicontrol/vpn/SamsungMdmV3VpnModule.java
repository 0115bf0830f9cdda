package net.quaritor.mobicontrol.vpn;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * VPN profiles from MDM 3 on, whose L2TP and PPTP profiles take more settings.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("vpn")
public class SamsungMdmV3VpnModule extends SamsungMdmV2VpnModule {

    @Override
    protected Class<? extends VpnSettingsManager> getL2tpManager() {
        return SamsungMdmV3L2tpVpnSettingsManager.class;
    }

    @Override
    protected Class<? extends VpnSettingsManager> getPptpManager() {
        return SamsungMdmV3PptpVpnSettingsManager.class;
    }
}
