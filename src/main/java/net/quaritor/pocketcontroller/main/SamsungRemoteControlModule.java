package net.quaritor.pocketcontroller.main;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.remotecontrol.InputInjection;
import net.quaritor.mobicontrol.remotecontrol.SamsungMdmInputInjection;

public class SamsungRemoteControlModule extends AbstractModule {

    @Override
    protected void configure() {
        // Used for the samsung matcher.
        bind(InputInjection.class).to(SamsungMdmInputInjection.class).in(Singleton.class);
    }
}
