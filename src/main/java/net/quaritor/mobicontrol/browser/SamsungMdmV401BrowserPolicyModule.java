/*
 * Variant of the "browser" module for SAMSUNG_MDM401: it has the same base bindings, but Device
 * scope maps to Mdm401BrowserPolicyManager, so apply and wipe also set or clear the HTTP proxy.
 */
package net.quaritor.mobicontrol.browser;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.container.FeatureScope;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm(Mdm.SAMSUNG_MDM401)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("browser")
public class SamsungMdmV401BrowserPolicyModule extends BaseSamsungBrowserPolicyModule {

	@Override
	protected void configure() {
		super.configure();

		getBrowserPolicyBinding().addBinding(FeatureScope.Device).to(Mdm401BrowserPolicyManager.class);
	}
}
