package net.quaritor.mobicontrol.container;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * The containers the agent manages and the policies each feature registers for them.
 */
@Id("container")
public class ContainerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ContainerManager.class).to(DefaultContainerManager.class).in(Singleton.class);
    }
}
