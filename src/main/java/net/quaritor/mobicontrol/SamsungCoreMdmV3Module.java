/*
 * Module for vendor MDM version 3 that reuses every SamsungCoreMdmV2Module binding and changes
 * only the date and time hook.
 */
package net.quaritor.mobicontrol;

import android.app.enterprise.DateTimePolicy;
import android.app.enterprise.EmailPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

import org.jetbrains.annotations.NotNull;

@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm(Mdm.SAMSUNG_MDM3)
@Id("samsung-core")
public class SamsungCoreMdmV3Module extends SamsungCoreMdmV2Module {

    public SamsungCoreMdmV3Module(@NotNull final Context context) {
        super(context);
    }

    @Override
    protected void configureDateTimePolicy(final EnterpriseDeviceManager enterpriseDeviceManager) {
        // The override replaces the parent body, so DateTimePolicy is bound here again rather than
        // inherited. EmailPolicy is added from the same manager that configure passes in.
        bind(DateTimePolicy.class).toInstance(enterpriseDeviceManager.getDateTimePolicy());
        bind(EmailPolicy.class).toInstance(enterpriseDeviceManager.getEmailPolicy());
    }
}
