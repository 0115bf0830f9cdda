package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.feature.devicefunctionality.DisableUSBMediaPlayerV21Feature;
import net.quaritor.mobicontrol.feature.syncandstorage.DisableKiesV21Feature;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The maker's API, MDM 2.1: the USB media player switches read both of their settings.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm(Mdm.SAMSUNG_MDM21)
@Id("feature-control")
public class SamsungMdmV21FeatureControlModule extends SamsungMdmV2FeatureControlModule {
    @Override
    protected void configureMediaPlayerFeatures(final Multibinder<DeviceFeature> binder) {
        binder.addBinding().to(DisableKiesV21Feature.class);
        binder.addBinding().to(DisableUSBMediaPlayerV21Feature.class);
    }
}
