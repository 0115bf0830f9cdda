/*
 * Turns one ModuleConfiguration into a live Guice module and describes it as text. createModule
 * checks the Android context, then newInstance reflects on the configured module class. It prefers
 * a public no-argument constructor and falls back to a public constructor taking a single Context.
 * getDescription renders the configuration's constraints as a text block with one line per
 * constraint. The configuration is fixed at construction and read by both paths.
 */
package net.quaritor.mobicontrol.module;

import android.content.Context;

import com.google.inject.AbstractModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import net.quaritor.mobicontrol.util.Assert;

public class GuiceIngredient {
    private final ModuleConfiguration moduleConfiguration;

    public GuiceIngredient(ModuleConfiguration moduleConfiguration) {
        // Rejected here because every later method dereferences the configuration.
        Assert.notNull(moduleConfiguration, "moduleConfiguration parameter can't be null.");

        this.moduleConfiguration = moduleConfiguration;
    }

    public AbstractModule createModule(Context context) {
        Assert.notNull(context, "context parameter can't be null.");

        return newInstance(context);
    }

    public String getDescription() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Module: ").append(moduleConfiguration.getModuleClass()).append('\n');
        // Only a null vendor set prints ANY; an empty set prints as the set's own text, e.g. [].
        builder.append("CompatibleVendor flavour: ").append(moduleConfiguration.getVendors() == null ? "ANY" : moduleConfiguration.getVendors()).append('\n');
        builder.append("MDM flavours: ").append(moduleConfiguration.getMdms()).append('\n');
        // Zero is the unbounded platform value in ModuleConfiguration's checks, so it prints ANY;
        // the MIN line below follows the same rule.
        builder.append("CompatiblePlatform MAX version flavour: ").append(moduleConfiguration.getMaxPlatform() == 0 ? "ANY" : moduleConfiguration.getMaxPlatform()).append('\n');
        builder.append("CompatiblePlatform MIN version flavour: ").append(moduleConfiguration.getMinPlatform() == 0 ? "ANY" : moduleConfiguration.getMinPlatform()).append('\n');
        builder.append("Signature flavour: ").append(moduleConfiguration.isSignatureRequired()).append('\n');
        return builder.toString();
    }

    private AbstractModule newInstance(Context context) {
        try {
            AbstractModule module;

            //check if module has default constructor
            Constructor<? extends AbstractModule> defaultConstructor = getConstructor();
            if (defaultConstructor != null) {
                module = defaultConstructor.newInstance();
            } else {
                //if there is no default constructor, find constructor with one context parameter
                Constructor<? extends AbstractModule> contextConstructor = getConstructor(Context.class);
                // Reached only when the class has neither a public no-argument constructor nor a
                // public (Context) constructor.
                Assert.state(contextConstructor != null, "Failed to find suitable constructor for " + moduleConfiguration.getModuleClass());
                module = contextConstructor.newInstance(context);
            }
            return module;
        } catch (InstantiationException e) {
            throw new IllegalStateException("Failed to instantiate " + moduleConfiguration.getModuleClass(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Failed to instantiate " + moduleConfiguration.getModuleClass(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to instantiate " + moduleConfiguration.getModuleClass(), e);
        }
    }

    private Constructor<? extends AbstractModule> getConstructor(Class<?>... parameterTypes) {
        Constructor<? extends AbstractModule> constructor = null;
        try {
            // With no arguments this looks up the no-argument constructor. A missing constructor
            // yields null rather than an exception, and newInstance takes null as its signal to
            // try the next shape.
            constructor = moduleConfiguration.getModuleClass().getConstructor(parameterTypes);
        } catch (NoSuchMethodException e) {
            //ignore
        }
        return constructor;
    }
}
