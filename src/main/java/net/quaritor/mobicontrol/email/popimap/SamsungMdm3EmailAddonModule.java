/*
 * For Samsung MDM3 devices, keeps the inherited email account policy binding and also binds the
 * forwarding addon as a Guice singleton, so a single instance per injector handles every account
 * event.
 */
package net.quaritor.mobicontrol.email.popimap;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm(Mdm.SAMSUNG_MDM3)
@CompatibleVendor(Vendor.SAMSUNG)
@Id("samsung-email-addon")
public class SamsungMdm3EmailAddonModule extends SamsungMdm2EmailAddonModule {

    @Override
    protected void bindAddon() {
        bind(SamsungMdm3EmailAddon.class).in(Singleton.class);
    }
}
