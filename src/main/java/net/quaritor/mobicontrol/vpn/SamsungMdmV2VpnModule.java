package net.quaritor.mobicontrol.vpn;

import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;
import net.quaritor.mobicontrol.vpn.reader.DefaultVpnClientSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.HybridRsaProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.L2tpProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.PptpProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.VpnClientSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.VpnProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.XAuthPskProtocolSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.XAuthRsaProtocolSettingsReader;

/**
 * VPN profiles of the device's own client through the maker's VPN policy, one manager per
 * protocol: the "vpn" apply command.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("vpn")
public class SamsungMdmV2VpnModule extends BaseVpnModule {

    @Override
    protected void configure() {
        setVpnPolicyManagerBinder(MapBinder.newMapBinder(binder(), VpnProfileMatcher.class, VpnSettingsManager.class));
        setVpnClientSettingsReaderBinder(MapBinder.newMapBinder(binder(), String.class, VpnClientSettingsReader.class));
        setVpnProtocolSettingsReaderBinder(MapBinder.newMapBinder(binder(), String.class, VpnProtocolSettingsReader.class));

        getVpnClientSettingsReaderBinder().addBinding(DefaultVpnClientSettingsReader.DEFAULT_CLIENT).to(DefaultVpnClientSettingsReader.class);
        getVpnProtocolSettingsReaderBinder().addBinding(L2tpProtocolSettings.TYPE).to(L2tpProtocolSettingsReader.class);
        getVpnProtocolSettingsReaderBinder().addBinding(PptpProtocolSettings.TYPE).to(PptpProtocolSettingsReader.class);
        getVpnProtocolSettingsReaderBinder().addBinding(XAuthPskProtocolSettings.TYPE).to(XAuthPskProtocolSettingsReader.class);
        getVpnProtocolSettingsReaderBinder().addBinding(XAuthRsaProtocolSettingsReader.TYPE).to(XAuthRsaProtocolSettingsReader.class);
        getVpnProtocolSettingsReaderBinder().addBinding(HybridRsaProtocolSettingsReader.TYPE).to(HybridRsaProtocolSettingsReader.class);

        bindManager(L2tpProtocolSettings.TYPE, getL2tpManager());
        bindManager(PptpProtocolSettings.TYPE, getPptpManager());
        bindManager(XAuthPskProtocolSettings.TYPE, SamsungXAuthPskVpnSettingsManager.class);
        bindManager(XAuthRsaProtocolSettingsReader.TYPE, SamsungXAuthRsaVpnSettingsManager.class);
        bindManager(HybridRsaProtocolSettingsReader.TYPE, SamsungHybridRsaVpnSettingsManager.class);

        bind(FeatureProcessor.class).annotatedWith(Vpn.class).to(VpnSettingsProcessor.class);
        bind(VpnSettingsProcessor.class).asEagerSingleton();
        getApplyCommandBinder().addBinding(ApplyVpnSettingsHandler.NAME).to(ApplyVpnSettingsHandler.class);
    }

    private void bindManager(final String protocol, final Class<? extends VpnSettingsManager> manager) {
        getVpnPolicyManagerBinder().addBinding(VpnProfileMatcher.forClientAndProtocol(DefaultVpnClientSettingsReader.DEFAULT_CLIENT, protocol))
                .to(manager);
    }

    protected Class<? extends VpnSettingsManager> getL2tpManager() {
        return SamsungAndroidL2tpVpnSettingsManager.class;
    }

    protected Class<? extends VpnSettingsManager> getPptpManager() {
        return SamsungAndroidPptpVpnSettingsManager.class;
    }
}
