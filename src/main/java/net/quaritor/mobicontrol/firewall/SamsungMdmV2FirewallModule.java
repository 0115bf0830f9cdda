package net.quaritor.mobicontrol.firewall;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.container.UniversalPolicyProvider;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

/**
 * Firewall rules and proxy through the maker's firewall policy: the "Firewall" apply command and
 * the setfirewallproxy and setfirewallproxystate script commands.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("firewall")
public class SamsungMdmV2FirewallModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(FirewallManager.class).to(SamsungFirewallManager.class).in(Singleton.class);
        getPolicyProviderBinder().addBinding(FirewallManager.class).toInstance(UniversalPolicyProvider.forClass(FirewallManager.class));
        bind(FirewallSettingsProcessor.class).in(Singleton.class);
        bind(FeatureProcessor.class).annotatedWith(FirewallFeature.class).to(FirewallSettingsProcessor.class);
        getApplyCommandBinder().addBinding(ApplyFirewallControlHandler.NAME).to(ApplyFirewallControlHandler.class);
        getScriptCommandBinder().addBinding(FirewallProxyCommand.NAME).to(FirewallProxyCommand.class);
        getScriptCommandBinder().addBinding(FirewallProxyStateCommand.NAME).to(FirewallProxyStateCommand.class);
    }
}
