package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.util.Assert;

/**
 * The module classes an injector may pick from, each with the configuration read from its
 * annotations.
 */
public class ModulesRegistry {
    private final Map<ModuleConfiguration, Class<? extends AbstractModule>> registry = new HashMap<>();

    public ModulesRegistry(final List<Class<? extends AbstractModule>> moduleClasses) {
        Assert.notNull(moduleClasses, "moduleClasses parameter can't be null.");
        final ModuleConfigurationReader reader = new ModuleConfigurationReader();
        for (final Class<? extends AbstractModule> moduleClass : moduleClasses) {
            registry.put(reader.read(moduleClass), moduleClass);
        }
    }

    public Map<ModuleConfiguration, Class<? extends AbstractModule>> getRegistry() {
        return registry;
    }
}
