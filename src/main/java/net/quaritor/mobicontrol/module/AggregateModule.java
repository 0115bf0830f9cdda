/*
 * Collects Guice modules and installs them all from a single configure(). Each ModuleVisitor first
 * prepares shared binders and then sees every module before it is installed. Modules must be added
 * before Guice configures this module, because later additions are never installed.
 */
package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Guice module which used to aggregate several modules without writing a one big file.
 */
public class AggregateModule extends AbstractModule {

    private final List<Module> modules = new ArrayList<>();

    private final List<ModuleVisitor> moduleVisitors;

    public AggregateModule(@NotNull final List<ModuleVisitor> moduleVisitors) {
        this.moduleVisitors = moduleVisitors;
    }

    public void addModule(final Module featureModule) {
        Assert.notNull(featureModule, "featureModule parameter can't be null.");

        modules.add(featureModule);
    }

    public void addModules(final List<Module> featureModules) {
        Assert.notNull(featureModules, "featureModules parameter can't be null.");

        modules.addAll(featureModules);
    }

    @Override
    protected void configure() {
        // Visitors are initialised before any module is visited, so the binders they create
        // already exist when visit() hands them out.
        initVisitors();

        configureModules();
    }

    private void visitModule(final Module module) {
        for (final ModuleVisitor moduleVisitor : moduleVisitors) {
            moduleVisitor.visit(module);
        }
    }

    private void configureModules() {
        for (final Module module : modules) {
            // Visiting must precede install, because install runs the module's configure, which
            // needs whatever the visitor assigned.
            visitModule(module);

            binder().install(module);
        }
    }

    private void initVisitors() {
        for (final ModuleVisitor moduleVisitor : moduleVisitors) {
            moduleVisitor.init(binder());
        }
    }
}
