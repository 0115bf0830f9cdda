/*
 * Guice module that binds InputInjection to PlusMdm23InputInjection as one singleton per injector.
 */
package net.quaritor.pocketcontroller.main;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.remotecontrol.InputInjection;
import net.quaritor.mobicontrol.remotecontrol.PlusMdm23InputInjection;

public class Plus23RemoteControlModule extends AbstractModule {

    @Override
    protected void configure() {
        // Paired with RcMatchers.plus() in PocketControllerInjectorProvider.createRcModule.
        bind(InputInjection.class).to(PlusMdm23InputInjection.class).in(Singleton.class);
    }

}
