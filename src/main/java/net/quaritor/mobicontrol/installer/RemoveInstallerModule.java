package net.quaritor.mobicontrol.installer;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Removes the agent's installer after boot and when device administration is granted, on devices
 * other than the generic ones.
 */
@Id("installer-remove")
public class RemoveInstallerModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(BaseUninstallInstaller.class).to(UninstallInstaller.class).in(Singleton.class);
    }
}
