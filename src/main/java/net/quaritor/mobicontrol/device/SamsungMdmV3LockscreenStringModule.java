package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.processor.FeatureProcessor;

/**
 * Guice module for handling lock_screen_string settings for Samsung mdm versions 3.0 and higher<br/>
 * Responsible to attach, detach and manage the lock screen string.
 */
@CompatibleMdm({Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("lockscreen-string")
public class SamsungMdmV3LockscreenStringModule extends FeatureModule {
    // Only the listed Samsung MDM versions load this module. The handler is registered under the
    // "LockscreenString" apply-command key.
    @Override
    protected void configure() {
        getApplyCommandBinder().addBinding("LockscreenString").to(LockscreenStringApplyHandler.class);
        bind(FeatureProcessor.class).annotatedWith(LockscreenString.class).to(LockscreenStringProcessor.class);
        bind(LockscreenStringStorage.class);
    }

}
