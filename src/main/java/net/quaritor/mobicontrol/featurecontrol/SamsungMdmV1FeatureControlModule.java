package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.featurecontrol.legacy.LegacyMicrophoneDeviceControlFeature;
import net.quaritor.mobicontrol.featurecontrol.legacy.LegacyRoamingPushDeviceControlFeature;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.Id;

/**
 * The maker's API, MDM 1: the hardware and roaming switches through the device manager.
 */
@CompatibleVendor(Vendor.SAMSUNG)
@CompatibleMdm(Mdm.SAMSUNG_MDM1)
@Id("feature-control")
public class SamsungMdmV1FeatureControlModule extends BaseMdmFeatureControlModule {
    @Override
    protected void configure() {
        super.configure();
        bind(DeviceFeatureManager.class).to(getDeviceFeatureManager()).in(Singleton.class);
    }

    protected Class<? extends DeviceFeatureManager> getDeviceFeatureManager() {
        return MdmV1DeviceFeatureManager.class;
    }

    @Override
    protected void configureFeatures(final Multibinder<DeviceFeature> binder) {
        super.configureFeatures(binder);
        binder.addBinding().to(LegacyMicrophoneDeviceControlFeature.class);
        binder.addBinding().to(LegacyRoamingPushDeviceControlFeature.class);
    }
}
