package net.quaritor.mobicontrol.featurecontrol;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise23DisableCellularDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise30DisableBackgroundDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise30DisableClipboardFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.storage.Enterprise22DisableUSBMassStorageFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.Enterprise22DisableWifiTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.policies.DeviceFeaturePolicy;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

/**
 * Plus on Android 3.x: background data and the clipboard through the 3.0 settings.
 */
@CompatiblePlatform(min = Build.VERSION_CODES.HONEYCOMB)
@Id("feature-control")
@PlatformSignatureRequired
public class Enterprise30MdmFeatureControlModule extends BaseMdmMinimumCommonFeatureControlModule {
    @Override
    protected void configure() {
        super.configure();
        bind(DeviceFeaturePolicy.class).to(Enterprise23CameraPolicy.class).in(Singleton.class);
    }

    @Override
    protected void configureFeatures(final Multibinder<DeviceFeature> binder) {
        super.configureFeatures(binder);
        binder.addBinding().to(Enterprise22DisableWifiTetheringFeature.class);
        binder.addBinding().to(Enterprise22DisableUSBMassStorageFeature.class);
        binder.addBinding().to(Enterprise30DisableBackgroundDataFeature.class);
        binder.addBinding().to(Enterprise23DisableCellularDataFeature.class);
        binder.addBinding().to(Enterprise30DisableClipboardFeature.class);
    }
}
