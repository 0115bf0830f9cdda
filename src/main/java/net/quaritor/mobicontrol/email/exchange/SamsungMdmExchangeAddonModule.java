/*
 * Guice feature module, active only for the Samsung vendor under id samsung-exchange-addon, that
 * binds MdmExchangeClientMessageListener as a singleton and adds a universal policy provider keyed
 * by ExchangeAccountPolicy.class to the policy provider bindings.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.app.enterprise.ExchangeAccountPolicy;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.container.UniversalPolicyProvider;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

@CompatibleVendor(Vendor.SAMSUNG)
@Id("samsung-exchange-addon")
public class SamsungMdmExchangeAddonModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(MdmExchangeClientMessageListener.class).in(Singleton.class);
        getPolicyProviderBinder().addBinding(ExchangeAccountPolicy.class).toInstance(
                UniversalPolicyProvider.forClass(ExchangeAccountPolicy.class));
    }
}
