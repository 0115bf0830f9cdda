package net.quaritor.mobicontrol.customdata;

import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.macro.MacroItemReplacer;
import net.quaritor.mobicontrol.macro.MacroItems;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

/**
 * Custom data: the readers by URI scheme, and the value in device info and in the
 * %MCCustomData:name% macro.
 */
@Id("custom-data")
public class CustomDataModule extends FeatureModule {

    @Override
    protected void configure() {
        final MapBinder<String, CustomDataReader> readers = MapBinder.newMapBinder(binder(), String.class, CustomDataReader.class);
        readers.addBinding("ini").to(IniCustomDataReader.class);
        readers.addBinding("xml").to(XmlCustomDataReader.class);

        getSnapshotItemBinder().addBinding(CustomDataSnapshotItem.NAME).to(CustomDataSnapshotItem.class);
        MapBinder.newMapBinder(binder(), String.class, MacroItemReplacer.class, MacroItems.class)
                .addBinding(CustomDataMacroItem.class.getName()).to(CustomDataMacroItem.class);
    }
}
