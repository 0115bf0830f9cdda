package net.quaritor.mobicontrol.gcm;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * Push messages: the agent registers for them after startup.
 */
@Id("gcm")
public class GcmModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(GcmHelper.class).in(Singleton.class);
    }
}
