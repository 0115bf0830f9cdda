/*
 * Guice module for vendor MDM version 1, annotated for platform 11 and up. It keeps every binding
 * of SamsungCoreMdmV1Platform10Module and adds RestrictionPolicy.
 */
package net.quaritor.mobicontrol;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.content.Context;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

import org.jetbrains.annotations.NotNull;

@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm(Mdm.SAMSUNG_MDM1)
@CompatiblePlatform(min = 11)
@Id("samsung-core")
public class SamsungCoreMdmV1Module extends SamsungCoreMdmV1Platform10Module {
    /**
     * Kept as a separate copy because the superclass's context field is private.
     */
    private final Context context;

    public SamsungCoreMdmV1Module(@NotNull final Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Adds the restriction policy binding on top of the bindings of the super class.
     */
    @Override
    protected void configure() {
        super.configure();
        // A second EnterpriseDeviceManager is built from the same context just for this binding.
        // super.configure supplies the inherited bindings; without it only RestrictionPolicy would
        // be bound.
        final EnterpriseDeviceManager enterpriseDeviceManager = new EnterpriseDeviceManager(context);
        bind(RestrictionPolicy.class).toInstance(enterpriseDeviceManager.getRestrictionPolicy());
    }
}
