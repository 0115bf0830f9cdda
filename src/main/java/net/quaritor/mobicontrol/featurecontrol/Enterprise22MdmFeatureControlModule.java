package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise22DisableBackgroundDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise22DisableCellularDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.storage.Enterprise22DisableUSBMassStorageFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.Enterprise22DisableWifiTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.policies.DeviceFeaturePolicy;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * Plus on Android 2.2.
 */
@CompatiblePlatform(min = 8)
@Id("feature-control")
@PlatformSignatureRequired
public class Enterprise22MdmFeatureControlModule extends BaseMdmMinimumCommonFeatureControlModule {
    @Override
    protected void configure() {
        super.configure();
        bind(DeviceFeaturePolicy.class).to(Enterprise22CameraPolicy.class).in(Singleton.class);
    }

    @Override
    protected void configureFeatures(final Multibinder<DeviceFeature> binder) {
        super.configureFeatures(binder);
        binder.addBinding().to(Enterprise22DisableWifiTetheringFeature.class);
        binder.addBinding().to(Enterprise22DisableUSBMassStorageFeature.class);
        binder.addBinding().to(Enterprise22DisableBackgroundDataFeature.class);
        binder.addBinding().to(Enterprise22DisableCellularDataFeature.class);
    }
}
