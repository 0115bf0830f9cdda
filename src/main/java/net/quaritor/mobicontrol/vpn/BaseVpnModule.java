/*
 * Feature module base that stores the three Guice MapBinders a VPN module registers into: settings
 * managers keyed by VpnProfileMatcher, plus client and protocol settings readers keyed by string.
 * The getters and setters override FeatureModule members, so setup code hands the binders in and
 * module code reads them back. Each getter returns null until its setter has run.
 */
package net.quaritor.mobicontrol.vpn;

import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.vpn.reader.VpnClientSettingsReader;
import net.quaritor.mobicontrol.vpn.reader.VpnProtocolSettingsReader;

abstract class BaseVpnModule extends FeatureModule {

    /**
     * Binder with VpnProfileMatcher keys and VpnSettingsManager values.
     */
    private MapBinder<VpnProfileMatcher, VpnSettingsManager> vpnPolicyManagerBinder;
    private MapBinder<String, VpnClientSettingsReader> vpnClientSettingsReaderBinder;
    private MapBinder<String, VpnProtocolSettingsReader> vpnProtocolSettingsReaderBinder;

    @Override
    public MapBinder<VpnProfileMatcher, VpnSettingsManager> getVpnPolicyManagerBinder() {
        return vpnPolicyManagerBinder;
    }

    @Override
    public void setVpnPolicyManagerBinder(MapBinder<VpnProfileMatcher, VpnSettingsManager> vpnPolicyManagerBinder) {
        this.vpnPolicyManagerBinder = vpnPolicyManagerBinder;
    }

    @Override
    public MapBinder<String, VpnClientSettingsReader> getVpnClientSettingsReaderBinder() {
        return vpnClientSettingsReaderBinder;
    }

    @Override
    public void setVpnClientSettingsReaderBinder(MapBinder<String, VpnClientSettingsReader> vpnClientSettingsReaderBinder) {
        this.vpnClientSettingsReaderBinder = vpnClientSettingsReaderBinder;
    }

    @Override
    public MapBinder<String, VpnProtocolSettingsReader> getVpnProtocolSettingsReaderBinder() {
        return vpnProtocolSettingsReaderBinder;
    }

    @Override
    public void setVpnProtocolSettingsReaderBinder(MapBinder<String, VpnProtocolSettingsReader> vpnProtocolSettingsReaderBinder) {
        this.vpnProtocolSettingsReaderBinder = vpnProtocolSettingsReaderBinder;
    }
}
