package net.quaritor.mobicontrol.apn;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

/**
 * APNs through the maker's APN policy: the "apn" apply command.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("apn")
public class SamsungMdmV2ApnModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(ApnSettingsManager.class).to(MdmV2ApnSettingsManager.class).in(Singleton.class);
        bind(FeatureProcessor.class).annotatedWith(Apn.class).to(ApnProcessor.class);
        bind(ApnProcessor.class).asEagerSingleton();
        getApplyCommandBinder().addBinding(ApplyApnSettingsHandler.NAME).to(ApplyApnSettingsHandler.class);
    }
}
