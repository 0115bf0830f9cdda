package net.quaritor.mobicontrol.settings;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Settings storage provider to be used in Guice modules.
 */
public class SettingsStorageProvider implements Provider<SettingsStorage> {
    private final DatabaseHelper databaseHelper;

    /**
     * Creates new instance of SettingsStorageProvider class for specified database helper.
     *
     * @param databaseHelper database helper to use for SQLite database access.
     */
    @Inject
    public SettingsStorageProvider(@NotNull DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * Each call builds a new DatabaseSettingsStorage over the same helper. A null helper is only
     * detected here, by the storage constructor's assert.
     */
    @Override
    public SettingsStorage get() {
        return new DatabaseSettingsStorage(databaseHelper);
    }
}
