/*
 * Registers ElmSnapshotItem in the snapshot item binder under its NAME key, scoped as a singleton,
 * in a feature module annotated as compatible with the listed Samsung MDM levels and vendor.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm({Mdm.SAMSUNG_MDM4,
        Mdm.SAMSUNG_MDM401})
@CompatibleVendor(Vendor.SAMSUNG)
@Id("samsung-elm-compatibility")
public class SamsungElmCompatibilityModule extends FeatureModule {
    @Override
    protected void configure() {
        // Singleton scope makes every lookup of this binding share one ElmSnapshotItem instance.
        getSnapshotItemBinder()
            .addBinding(ElmSnapshotItem.NAME)
            .to(ElmSnapshotItem.class)
            .in(Singleton.class);
    }
}
