/*
 * Macro module that adds no macro item replacers of its own to the MapBinder that BaseMacroModule
 * hands it.
 */
package net.quaritor.pocketcontroller.main;

import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.macro.BaseMacroModule;
import net.quaritor.mobicontrol.macro.MacroItemReplacer;

public class PocketControllerMacroModule extends BaseMacroModule {

    @Override
    protected void configureMacroItems(MapBinder<String, MacroItemReplacer> mapBinder) {
    }
}
