package net.quaritor.mobicontrol.installer;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Hides the system installer's icon while the agent is device administrator.
 */
@Id("installer-hide")
public class InstallerHideModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(SystemInstallerHandler.class).in(Singleton.class);
    }
}
