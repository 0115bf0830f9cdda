/*
 * Guice module that extends the base minimum feature-control module. It keeps the parent's
 * bindings, binds the camera policy to Enterprise23CameraPolicy as one shared instance, and adds
 * four more features to the feature set.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise22DisableBackgroundDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise23DisableCellularDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.storage.Enterprise22DisableUSBMassStorageFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.Enterprise22DisableWifiTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.policies.DeviceFeaturePolicy;
import net.quaritor.mobicontrol.module.CompatiblePlatform;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.PlatformSignatureRequired;

@CompatiblePlatform(min = 9)
@Id(value = "feature-control")
@PlatformSignatureRequired
public class Enterprise23MdmFeatureControlModule extends BaseMdmMinimumCommonFeatureControlModule {
    @Override
    protected void configure() {
    	
        super.configure();
        
        // Singleton scope means one policy instance for the whole injector, and so one set of held
        // camera references.
        bind(DeviceFeaturePolicy.class).to(Enterprise23CameraPolicy.class).in(Singleton.class);
    }

    @Override
    protected void configureFeatures(final Multibinder<DeviceFeature> binder) {
    	
        super.configureFeatures(binder);

        // Multibinder adds these to whatever the parent registered, so the final feature set is
        // the parent's plus these four.
        binder.addBinding().to(Enterprise22DisableWifiTetheringFeature.class);
        binder.addBinding().to(Enterprise22DisableUSBMassStorageFeature.class);        
        binder.addBinding().to(Enterprise22DisableBackgroundDataFeature.class);
        binder.addBinding().to(Enterprise23DisableCellularDataFeature.class);        
    }
}
