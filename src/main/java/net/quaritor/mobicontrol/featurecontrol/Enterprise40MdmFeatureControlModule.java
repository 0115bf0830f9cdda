/*
 * Guice module, annotated as compatible from ICE_CREAM_SANDWICH, that builds on a base
 * feature-control module. configure keeps every base binding and then binds the device feature
 * policy. configureFeatures keeps the base set of DeviceFeature bindings and adds eleven more. The
 * feature classes are only registered here; the multibinder gathers them into one injectable set
 * of DeviceFeature.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.os.Build;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise23DisableCellularDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise30DisableClipboardFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise40DisableBackgroundDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise40DisableNfcFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.EnterpriseMdmDisableAppsUninstallFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.Enterprise40DisableBtHeadsetProfileFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.storage.Enterprise40DisableUSBMassStorageFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.Enterprise40DisableAllTethering;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.Enterprise40DisableBtTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.Enterprise40DisableUSBTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.Enterprise40DisableWifiTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.policies.DeviceFeaturePolicy;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

@CompatiblePlatform(min = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@Id("feature-control")
@PlatformSignatureRequired
public class Enterprise40MdmFeatureControlModule extends BaseMdmMinimumCommonFeatureControlModule {
    @Override
    protected void configure() {
        // The base bindings are installed first, so the policy binding below is added on top of
        // them rather than replacing the base setup.
        super.configure();
        // Any injection of DeviceFeaturePolicy, such as the camera policy argument of
        // EnterpriseMdmDeviceFeatureManager, receives one shared Enterprise40CameraPolicy instance
        // per injector.
        bind(DeviceFeaturePolicy.class).to(Enterprise40CameraPolicy.class).in(Singleton.class);
    }

    @Override
    protected void configureFeatures(final Multibinder<DeviceFeature> deviceFeaturesMultibinder) {
        // Base features are contributed first and the entries below only extend that set, so
        // dropping this call would remove every feature the base module adds.
        super.configureFeatures(deviceFeaturesMultibinder);

        // Each addBinding adds one more element to the same DeviceFeature set, bound to the named
        // class, which Guice constructs when the set is injected.
        deviceFeaturesMultibinder.addBinding().to(Enterprise23DisableCellularDataFeature.class);
        deviceFeaturesMultibinder.addBinding().to(Enterprise30DisableClipboardFeature.class);
        deviceFeaturesMultibinder.addBinding().to(Enterprise40DisableNfcFeature.class);
        deviceFeaturesMultibinder.addBinding().to(Enterprise40DisableWifiTetheringFeature.class);
        deviceFeaturesMultibinder.addBinding().to(Enterprise40DisableUSBTetheringFeature.class);
        deviceFeaturesMultibinder.addBinding().to(Enterprise40DisableBtTetheringFeature.class);
        deviceFeaturesMultibinder.addBinding().to(Enterprise40DisableAllTethering.class);
        deviceFeaturesMultibinder.addBinding().to(Enterprise40DisableUSBMassStorageFeature.class);
        deviceFeaturesMultibinder.addBinding().to(Enterprise40DisableBtHeadsetProfileFeature.class);
        deviceFeaturesMultibinder.addBinding().to(Enterprise40DisableBackgroundDataFeature.class);
        deviceFeaturesMultibinder.addBinding().to(EnterpriseMdmDisableAppsUninstallFeature.class);
    }
}
