package net.quaritor.mobicontrol.browser.bookmark;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

/**
 * Browser bookmarks through the maker's policy: the "WebBookmark" apply command.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("web-bookmark")
public class SamsungMdmV2WebBookmarkModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(FeatureProcessor.class).annotatedWith(WebBookmark.class).to(WebBookmarkProcessor.class);
        getApplyCommandBinder().addBinding(WebBookmarkApplyHandler.NAME).to(WebBookmarkApplyHandler.class);
    }
}
