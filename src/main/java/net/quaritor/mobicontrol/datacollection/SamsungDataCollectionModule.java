package net.quaritor.mobicontrol.datacollection;

import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * Adds the call counters, which the maker's device inventory keeps.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("data-collection")
public class SamsungDataCollectionModule extends DataCollectionModule {

    @Override
    protected void configureCollectors(final MapBinder<Integer, Collector> collectors) {
        super.configureCollectors(collectors);
        collectors.addBinding(DroppedCallCollector.ID).to(DroppedCallCollector.class);
        collectors.addBinding(SuccessCallCollector.ID).to(SuccessCallCollector.class);
        collectors.addBinding(MissedCallCollector.ID).to(MissedCallCollector.class);
    }
}
