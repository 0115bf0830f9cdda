/*
 * Guice module for the sim-lock feature on the two listed Samsung MDM versions; it binds
 * SimLockService and registers the sim_lock script command that uses it.
 */
package net.quaritor.mobicontrol.phone;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.module.CompatibleMdm;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

@CompatibleMdm({Mdm.SAMSUNG_MDM4, Mdm.SAMSUNG_MDM401})
@Id("sim-lock")
public class SamsungMdmV4SimLockModule extends FeatureModule {
    @Override
    protected void configure() {
        bind(SimLockService.class);
        getScriptCommandBinder().addBinding(SimLockCommand.NAME).to(SimLockCommand.class);
    }
}
