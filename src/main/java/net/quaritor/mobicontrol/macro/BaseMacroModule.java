/*
 * Abstract Guice module that gathers macro replacers into one map qualified with MacroItems and
 * keyed by each macro class's fully qualified name, then binds MacroReplacer as a singleton.
 * configure gets the map binder from getMapBinder, lets configureMacroItems fill it, and then
 * binds the replacer. A platform subclass can drop defaults by overriding configureMacroItems
 * without calling super, or add items after calling it.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

public abstract class BaseMacroModule extends AbstractModule {

    @Override
    protected void configure() {
        // Going through getMapBinder lets a subclass supply the binder; Guice merges MapBinders
        // made with the same key type, value type and annotation into a single map.
        final MapBinder<String, MacroItemReplacer> itemMapBinder = getMapBinder();

        configureMacroItems(itemMapBinder);

        bind(MacroReplacer.class).in(Singleton.class);
    }

    /**
     * Keys are class names, so binding the same class twice in one injector gives a duplicate key,
     * which Guice rejects unless duplicates are permitted.
     */
    protected MapBinder<String, MacroItemReplacer> getMapBinder() {
        return MapBinder.newMapBinder(binder(), String.class,
                MacroItemReplacer.class, MacroItems.class);
    }

    /**
     * Configures the Map binder with all macro items for all platforms.
     * Override if your platform does not support any of the defaults set here or add new ones
     */
    protected void configureMacroItems(final MapBinder<String, MacroItemReplacer> itemMapBinder) {
        // EsnMacro, EnrolledUserEmailMacro and the hostname, ip and mac network macros are not in
        // this list; a platform module that wants them adds them in its override.
        itemMapBinder.addBinding(McDeviceLocationMacro.class.getName()).to(McDeviceLocationMacro.class);
        itemMapBinder.addBinding(ImeiMacro.class.getName()).to(ImeiMacro.class);
        itemMapBinder.addBinding(McSiteNameMacro.class.getName()).to(McSiteNameMacro.class);
        itemMapBinder.addBinding(SdCardMacro.class.getName()).to(SdCardMacro.class);
        itemMapBinder.addBinding(SerialNumMacro.class.getName()).to(SerialNumMacro.class);
        itemMapBinder.addBinding(TmpMacro.class.getName()).to(TmpMacro.class);
        itemMapBinder.addBinding(UserNameMacro.class.getName()).to(UserNameMacro.class);
        itemMapBinder.addBinding(FileSyncMacro.class.getName()).to(FileSyncMacro.class);
        itemMapBinder.addBinding(PhoneNumberMacro.class.getName()).to(PhoneNumberMacro.class);
        itemMapBinder.addBinding(PackageFolderMacro.class.getName()).to(PackageFolderMacro.class);
        itemMapBinder.addBinding(AppDataFolderMacro.class.getName()).to(AppDataFolderMacro.class);
        itemMapBinder.addBinding(LogsFolderMacro.class.getName()).to(LogsFolderMacro.class);
        itemMapBinder.addBinding(SharedDataFolderMacro.class.getName()).to(SharedDataFolderMacro.class);
        itemMapBinder.addBinding(MCMacro.class.getName()).to(MCMacro.class);
        itemMapBinder.addBinding(DsListMacro.class.getName()).to(DsListMacro.class);
        itemMapBinder.addBinding(BatteryStatusMacro.class.getName()).to(BatteryStatusMacro.class);
        itemMapBinder.addBinding(DeviceNameMacro.class.getName()).to(DeviceNameMacro.class);
        itemMapBinder.addBinding(EnrolledUserDomainMacro.class.getName()).to(EnrolledUserDomainMacro.class);
        itemMapBinder.addBinding(EnrolledUserUpnMacro.class.getName()).to(EnrolledUserUpnMacro.class);
        itemMapBinder.addBinding(EnrolledUserUsernameMacro.class.getName()).to(EnrolledUserUsernameMacro.class);
        itemMapBinder.addBinding(ImsiMacro.class.getName()).to(ImsiMacro.class);
        itemMapBinder.addBinding(ManufacturerMacro.class.getName()).to(ManufacturerMacro.class);
        itemMapBinder.addBinding(ModelMacro.class.getName()).to(ModelMacro.class);
        itemMapBinder.addBinding(PlatformMacro.class.getName()).to(PlatformMacro.class);
    }
}
