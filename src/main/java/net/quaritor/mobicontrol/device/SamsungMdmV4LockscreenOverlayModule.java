/*
 * Guice module for the lockscreen overlay feature on the listed MDM versions. configure binds a
 * single LockscreenOverlay obtained from the injected context. It also registers the apply handler
 * under the "LockscreenOverlay" key, binds the annotated FeatureProcessor to the overlay
 * processor, and binds the storage class.
 */
package net.quaritor.mobicontrol.device;

import android.app.enterprise.lso.LockscreenOverlay;
import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

import org.jetbrains.annotations.NotNull;

/**
 * Guice module for handling lockscreen overlay settings for Samsung mdm versions 4.0 and higher<br/>
 * Responsible to attach, detach and manage the lockscreen image and text.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("lockscreen-overlay")
public class SamsungMdmV4LockscreenOverlayModule extends FeatureModule {

    // The context is only needed so that configure can obtain the LockscreenOverlay instance.
    private Context context;

    @Inject
    public SamsungMdmV4LockscreenOverlayModule(@NotNull Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // getInstance is called once while the module is configured. toInstance then hands that
        // same object to every injection point.
        LockscreenOverlay lso = LockscreenOverlay.getInstance(context);
        bind(LockscreenOverlay.class).toInstance(lso);
        getApplyCommandBinder().addBinding("LockscreenOverlay").to(LockscreenOverlayApplyHandler.class);
        bind(FeatureProcessor.class).annotatedWith(LockscreenOverlayAnnotation.class).to(LockscreenOverlayProcessor.class);
        bind(LockscreenOverlayStorage.class);
    }

}
