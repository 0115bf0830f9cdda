/*
 * Reads lockdown menu items from a named settings section on the first request and returns that
 * same list on every later call. The section's MnuNum value says how many entries to read. Each
 * index is read through MenuItemStorage and turned into a LockdownMenuItem by newItem.
 */
package net.quaritor.mobicontrol.lockdown.template;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.lockdown.MenuItemStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;

/**
 * Provides a backing collection.
 * MenuItems are stored in the settings section with given name.
 *
 * `MnuNum` is used to define the number of items.
 */
@Deprecated
public class TemplateSettingsStorage {

    public static final String MENU_COUNT = "MnuNum";

    private List<LockdownMenuItem> lockdownMenuItems;

    private final SettingsStorage settingsStorage;
    private final String sectionName;

    @Inject
    public TemplateSettingsStorage(SettingsStorage settingsStorage, @Named("Template Storage") String sectionName) {
        this.settingsStorage = settingsStorage;
        this.sectionName = sectionName;
    }

    public List<LockdownMenuItem> getMenuItemsList() {

        // The list is built only once, so changes made to the section afterwards are not seen by
        // this instance.
        if (lockdownMenuItems == null) {
            final SettingsStorageSection section = settingsStorage.getSection(sectionName);

            final List<LockdownMenuItem> list = new ArrayList<>();

            // An absent count falls back to zero, which gives an empty list. With a count of 3,
            // indexes 0, 1 and 2 are read.
            final int menuItems = section.get(MENU_COUNT).getInteger().or(0);
            for (int i = 0; i < menuItems; i++) {
                final MenuItemStorage item = new MenuItemStorage(section, i);
                // If the stored URI for an index is null, newItem's assertion fails and the list
                // is not built.
                list.add(LockdownMenuItem.newItem(item.getName(), item.getUri(), item.getImage(),
                        item.shouldAutoLaunch()));
            }
            lockdownMenuItems = list;
        }

        return lockdownMenuItems;
    }

}
