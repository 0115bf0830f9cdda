/*
 * Guice feature module for the generic vendor, registered under the id installer-remove. It binds
 * BaseUninstallInstaller to GenericUninstallInstaller as a singleton, so one injector shares one
 * instance and one lock.
 */
package net.quaritor.mobicontrol.installer;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.module.CompatibleVendor;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/*
    File Description:
        Generic Module to remove Installer.
 */
@CompatibleVendor(Vendor.GENERIC)
@Id("installer-remove")
public class GenericRemoveInstallerModule extends FeatureModule {

    @Override
    protected void configure() {
        bind(BaseUninstallInstaller.class).to(GenericUninstallInstaller.class).in(Singleton.class);
    }
}
