package net.quaritor.mobicontrol.module;

import android.content.Context;
import android.util.Log;

import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.util.Assert;

/**
 * The modules chosen for a configuration, one per module id.
 */
public class GuiceRecipe {
    private final Map<String, GuiceIngredient> ingredients;

    public GuiceRecipe(final Map<String, GuiceIngredient> ingredients) {
        Assert.notNull(ingredients, "ingredients parameter can't be null.");
        this.ingredients = ingredients;
    }

    public List<Module> createModules(final Context context) {
        final List<Module> modules = new ArrayList<>();
        for (final GuiceIngredient ingredient : ingredients.values()) {
            Log.d("soti", "[GuiceRecipe][createModules] - " + ingredient.getDescription());
            modules.add(ingredient.createModule(context));
        }
        return modules;
    }
}
