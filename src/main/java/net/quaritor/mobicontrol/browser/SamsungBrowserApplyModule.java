/*
 * Registers BrowserPolicyApplyHandler as a singleton in the apply-command map under the key
 * "Browser", for the listed Mdm levels of Vendor.SAMSUNG. The BrowserPolicyFeature processor that
 * the handler needs is bound in BaseSamsungBrowserPolicyModule, not here.
 */
package net.quaritor.mobicontrol.browser;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm({Mdm.SAMSUNG_MDM2,Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401, Mdm.SAMSUNG_KNOX1})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("browser-apply")
public class SamsungBrowserApplyModule extends FeatureModule {

	@Override
	protected void configure() {
		getApplyCommandBinder().addBinding(BrowserPolicyApplyHandler.NAME).to(BrowserPolicyApplyHandler.class).in(Singleton.class);
	}
}
