/*
 * Guice module that makes the device feature processor the singleton handler for the
 * "featurecontrol" apply command and gathers device features into one set qualified by the
 * DeviceFeatures annotation. configure runs its steps in a fixed order: the processor binding, the
 * singleton toaster, the feature set binder, the policy provider for
 * DeviceFeaturePolicyCollection, and then the general and location features. Subclasses change
 * what gets bound by overriding configureProcessor, configureFeatures or
 * configureLocationFeatures, and both feature hooks receive the same multibinder.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterpise22DisableNotificationPanelFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise22EnableGpsPersistFeature;
import net.quaritor.mobicontrol.featurecontrol.legacy.LegacyBluetoothDeviceControlFeature;
import net.quaritor.mobicontrol.featurecontrol.legacy.LegacyCameraDeviceControlFeature;
import net.quaritor.mobicontrol.featurecontrol.legacy.LegacyRoamingDataDeviceControlFeature;
import net.quaritor.mobicontrol.featurecontrol.legacy.LegacyRoamingSyncDeviceControlFeature;
import net.quaritor.mobicontrol.featurecontrol.legacy.LegacyWifiDeviceControlFeature;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.script.FeatureProcessorApplyCommandHandlerProvider;

public abstract class BaseMdmFeatureControlModule extends FeatureModule {

    @Override
    protected void configure() {
        configureProcessor();
        
        bind(FeatureToaster.class).in(Singleton.class);
        
        // Every feature added through this binder, by this class or by an override, ends up in the
        // one Set<DeviceFeature> qualified by DeviceFeatures.
        final Multibinder<DeviceFeature> deviceFeatureBinder = Multibinder.newSetBinder(binder(), DeviceFeature.class, DeviceFeatures.class);
        getPolicyProviderBinder().addBinding(DeviceFeaturePolicyCollection.class).to(DeviceFeaturePolicyCollectionProvider.class);
        configureFeatures(deviceFeatureBinder);
        configureLocationFeatures(deviceFeatureBinder);
    }

    protected void configureProcessor() {
        bind(DeviceFeatureProcessor.class).in(Singleton.class);
        // The handler provider receives the processor class rather than an instance, and the
        // provided handler is itself scoped as a singleton.
        getApplyCommandBinder()
                .addBinding("featurecontrol")
                .toProvider(FeatureProcessorApplyCommandHandlerProvider.forProcessor(DeviceFeatureProcessor.class))
                .in(Singleton.class);
    }

    protected void configureFeatures(final Multibinder<DeviceFeature> binder) {
        binder.addBinding().to(Enterpise22DisableNotificationPanelFeature.class);
        
        binder.addBinding().to(LegacyBluetoothDeviceControlFeature.class);
        binder.addBinding().to(LegacyWifiDeviceControlFeature.class);
        binder.addBinding().to(LegacyCameraDeviceControlFeature.class);
        binder.addBinding().to(LegacyRoamingDataDeviceControlFeature.class);
        binder.addBinding().to(LegacyRoamingSyncDeviceControlFeature.class);
    }

    /**
     * Kept separate from configureFeatures so that a subclass can replace the location features on
     * their own.
     */
    protected void configureLocationFeatures(final Multibinder<DeviceFeature> binder) {
        binder.addBinding().to(Enterprise22EnableGpsPersistFeature.class);
    }
}
