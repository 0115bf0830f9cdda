/*
 * Selects, for a given API configuration, at most one module configuration per module id. from()
 * groups the registry keys by id into sorted sets. findRecipeFor() walks the groups and, within
 * each group, takes the first configuration that reports itself compatible, so the natural order
 * of ModuleConfiguration decides priority between alternatives for the same id. The chosen entries
 * are wrapped as GuiceIngredient and passed to a GuiceRecipe.
 */
package net.quaritor.mobicontrol.module;

import android.util.Log;

import com.google.inject.AbstractModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.quaritor.mobicontrol.configuration.ApiConfiguration;
import net.quaritor.mobicontrol.util.Assert;

public class GuiceChef {

    /**
     * Maps each module id to all configurations sharing that id, in ModuleConfiguration's natural
     * order.
     */
    private final Map<String, Set<ModuleConfiguration>> modules;

    GuiceChef(final Map<String, Set<ModuleConfiguration>> modules) {
        Assert.notNull(modules, "modules parameter can't be null.");

        this.modules = modules;
    }

    public static GuiceChef from(final Map<ModuleConfiguration, Class<? extends AbstractModule>> modules) {
        Assert.notNull(modules, "modules parameter can't be null.");

        final Map<String, Set<ModuleConfiguration>> chefModules = new HashMap<>();

        // Only the keys are read here, and the mapped module classes are not used. For example,
        // keys c1 and c2 with id "a" and c3 with id "b" give {"a": {c1, c2}, "b": {c3}}.
        for (final ModuleConfiguration moduleConfiguration : modules.keySet()) {
            final Set<ModuleConfiguration> configurations;

            if (chefModules.containsKey(moduleConfiguration.getId())) {
                configurations = chefModules.get(moduleConfiguration.getId());
            } else {
                // TreeSet needs ModuleConfiguration to be Comparable, otherwise add throws
                // ClassCastException, and configurations that compare as equal collapse into one.
                configurations = new TreeSet<>();
                chefModules.put(moduleConfiguration.getId(), configurations);
            }

            configurations.add(moduleConfiguration);
        }

        return new GuiceChef(chefModules);
    }

    public GuiceRecipe findRecipeFor(final ApiConfiguration apiConfiguration) {
        Log.d("soti", "[GuiceChef][findRecipeFor] - api configuration " + apiConfiguration);

        final Map<String, GuiceIngredient> compatibleModules = new HashMap<>();

        // Groups built by from() each hold a single id, so the order of the groups changes only
        // the sequence of log lines, not which configurations are chosen.
        final Collection<Set<ModuleConfiguration>> values = sortedModules(modules.values());
        for (final Set<ModuleConfiguration> configurations : values) {
            for (final ModuleConfiguration moduleConfiguration : configurations) {
                processConfiguration(apiConfiguration, compatibleModules, moduleConfiguration);
            }
        }

        return new GuiceRecipe(compatibleModules);
    }

    private static Collection<Set<ModuleConfiguration>> sortedModules(final Collection<Set<ModuleConfiguration>> modules) {
        final List<Set<ModuleConfiguration>> values = new ArrayList<>(modules);

        // Module groups are processed in order of their id.
        Collections.sort(values, new Comparator<Set<ModuleConfiguration>>() {
            @Override
            public int compare(final Set<ModuleConfiguration> moduleConfigurations, final Set<ModuleConfiguration> otherConfigurations) {
                // Compares the groups by the id of their first element, which requires every set
                // to be non-empty; from() never creates an empty set.
                return moduleConfigurations.iterator().next().getId().compareTo(otherConfigurations.iterator().next().getId());
            }
        });

        return values;
    }

    private static void processConfiguration(final ApiConfiguration apiConfiguration, final Map<String, GuiceIngredient> compatibleModules,
                                             final ModuleConfiguration moduleConfiguration) {
        final String id = moduleConfiguration.getId();
        final String name = moduleConfiguration.getModuleClass().getSimpleName();

        if (moduleConfiguration.isCompatibleWith(apiConfiguration)) {
            // An id already filled by an earlier configuration in the same group keeps that
            // configuration, and later compatible ones are only logged. For example, if c1 and c2
            // share id "a" and are both compatible, c1, which comes first in the set, is kept.
            if (compatibleModules.containsKey(id)) {
                Log.d("soti", "[GuiceChef][processConfiguration] - IGNORED      '" + id + "' - " + name);
            } else {
                Log.d("soti", "[GuiceChef][processConfiguration] - ACCEPTED     '" + id + "' - " + name);

                final GuiceIngredient guiceIngredient = new GuiceIngredient(moduleConfiguration);
                compatibleModules.put(id, guiceIngredient);
            }
        } else {
            Log.d("soti", "[GuiceChef][processConfiguration] - INCOMPATIBLE '" + id + "' - " + name);
        }
    }

}
