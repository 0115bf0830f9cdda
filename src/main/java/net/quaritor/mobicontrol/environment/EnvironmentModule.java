package net.quaritor.mobicontrol.environment;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;

/**
 * The agent's folders and file operations on the device.
 */
@Id("environment")
public class EnvironmentModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(Environment.class).to(AndroidEnvironment.class).in(Singleton.class);
        bind(FileSystem.class).to(DefaultFileSystem.class).in(Singleton.class);
    }
}
