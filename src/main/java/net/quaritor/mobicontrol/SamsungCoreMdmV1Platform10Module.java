/*
 * Guice module for MDM version 1, annotated for platform 10 and below. It binds the enterprise
 * device manager and three policies obtained from it. The constructor checks the context with
 * Assert.notNull. configure builds one EnterpriseDeviceManager and binds each object as a fixed
 * instance, so every injection receives the same objects.
 */
package net.quaritor.mobicontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.ExchangeAccountPolicy;
import android.app.enterprise.MiscPolicy;
import android.content.Context;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.util.Assert;

@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm(Mdm.SAMSUNG_MDM1)
@CompatiblePlatform(max = 10)
@Id("samsung-core")
public class SamsungCoreMdmV1Platform10Module extends AbstractModule {
    private final Context context;

    public SamsungCoreMdmV1Platform10Module(final Context context) {
        Assert.notNull(context, "context parameter can't be null.");
        this.context = context;
    }

    @Override
    protected void configure() {
        final EnterpriseDeviceManager enterpriseDeviceManager = new EnterpriseDeviceManager(context);
        // With toInstance, Guice does not construct these types itself. The policies are whatever
        // the manager's getters returned when configure ran.
        bind(EnterpriseDeviceManager.class).toInstance(enterpriseDeviceManager);
        bind(ExchangeAccountPolicy.class).toInstance(enterpriseDeviceManager.getExchangeAccountPolicy());
        bind(ApplicationPolicy.class).toInstance(enterpriseDeviceManager.getApplicationPolicy());
        bind(MiscPolicy.class).toInstance(enterpriseDeviceManager.getMiscPolicy());
    }
}
