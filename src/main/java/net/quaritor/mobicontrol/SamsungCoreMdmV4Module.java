package net.quaritor.mobicontrol;

import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.Context;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

import org.jetbrains.annotations.NotNull;

@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({ Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401 })
@Id("samsung-core")
public class SamsungCoreMdmV4Module extends SamsungCoreMdmV3Module {

    /**
     * Initializes a new instance of the {@link SamsungCoreMdmV4Module} class.
     *
     * @param context The context required for initialization of the class. Can't be <code>null</code>.
     */
    public SamsungCoreMdmV4Module(@NotNull final Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see net.quaritor.mobicontrol.SamsungCoreMdmV2Module#configure()
     */
    @Override
    protected void configure() {
        // All V2/V3 bindings, including EmailPolicy, come from the super chain. Only the license
        // manager is added here.
        super.configure();
        // The license manager is obtained from EnterpriseLicenseManager.getInstance rather than
        // from the bound EnterpriseDeviceManager.
        bind(EnterpriseLicenseManager.class).toInstance(EnterpriseLicenseManager.getInstance(getContext()));
    }

}
