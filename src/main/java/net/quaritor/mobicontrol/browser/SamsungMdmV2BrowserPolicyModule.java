/*
 * For the four listed Mdm levels, installs the base browser bindings and maps FeatureScope.Device
 * to Mdm2BrowserPolicyManager, so proxy settings are not pushed. It shares the "browser" id with
 * the module for SAMSUNG_MDM401.
 */
package net.quaritor.mobicontrol.browser;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.container.FeatureScope;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("browser")
public class SamsungMdmV2BrowserPolicyModule extends BaseSamsungBrowserPolicyModule {

	@Override
	protected void configure() {
		super.configure();

		getBrowserPolicyBinding().addBinding(FeatureScope.Device).to(Mdm2BrowserPolicyManager.class);
	}
}
