/*
 * Registers a provider for the platform email account policy for Samsung devices on the listed MDM
 * levels, under an id shared with the later-level email addon modules. configure binds the policy
 * first and then calls the addon hook.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.app.enterprise.EmailAccountPolicy;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.container.UniversalPolicyProvider;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("samsung-email-addon")
public class SamsungMdm2EmailAddonModule extends FeatureModule {

    @Override
    protected void configure() {
        bindPolicy();
        bindAddon();
    }

    protected void bindPolicy() {
        // Email Account Policy
        getPolicyProviderBinder().addBinding(EmailAccountPolicy.class).toInstance(UniversalPolicyProvider.forClass(EmailAccountPolicy.class));

    }

    // Empty here, so these levels get the policy binding but no addon; the later-level modules
    // override only this hook and inherit bindPolicy unchanged.
    protected void bindAddon() {

        // Not applicable
    }
}
