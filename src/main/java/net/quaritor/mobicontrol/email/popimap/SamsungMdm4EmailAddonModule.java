/*
 * For Samsung MDM4 and MDM401 devices, inherits the email account policy binding and binds the
 * forwarding-plus-HTML addon as a Guice singleton. It extends the MDM2 module directly, not the
 * MDM3 one.
 */
package net.quaritor.mobicontrol.email.popimap;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm({Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("samsung-email-addon")
public class SamsungMdm4EmailAddonModule extends SamsungMdm2EmailAddonModule {

    @Override
    protected void bindAddon() {
        bind(SamsungMdm4EmailAddon.class).in(Singleton.class);
    }
}
