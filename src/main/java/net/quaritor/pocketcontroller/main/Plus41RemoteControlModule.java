/*
 * Guice module that binds InputInjection to PlusMdm41InputInjection as one singleton per injector.
 */
package net.quaritor.pocketcontroller.main;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.remotecontrol.InputInjection;
import net.quaritor.mobicontrol.remotecontrol.PlusMdm41InputInjection;

public class Plus41RemoteControlModule extends AbstractModule {

    @Override
    protected void configure() {
        // Paired with RcMatchers.plus41() in PocketControllerInjectorProvider.createRcModule.
        bind(InputInjection.class).to(PlusMdm41InputInjection.class).in(Singleton.class);
    }

}
