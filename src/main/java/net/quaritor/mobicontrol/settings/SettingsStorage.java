package net.quaritor.mobicontrol.settings;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * API to be implemented by settings storage implementations.
 */
public interface SettingsStorage {

    /**
     * Creates new or replaces an existing setting value, uniquely identified by specified key object.
     *
     * @param key         object that uniquely identifies a setting value
     * @param storageValue value for the setting
     */
    boolean setValue(@NotNull StorageKey key, @NotNull StorageValue storageValue);

    /**
     * Retrieves setting value from storage for the specified key object.
     *
     * @param key uniquely identifies requested setting
     * @return {@link StorageValue} object for the specified key, will return {@link StorageValue#empty()} if specified key was not found.
     */
    @NotNull
    StorageValue getValue(StorageKey key);

    /**
     * Deletes a setting value from storage by specified key.
     *
     * @param key object that uniquely identifies a setting value
     */
    void deleteKey(@NotNull StorageKey key);

    /**
     * Queries and returns settings section by section name.
     *
     * @param section name of the section to retrieve from storage
     * @return setting section object
     */
    @NotNull
    SettingsStorageSection getSection(String section);

    /**
     * Retrieves all setting sections from database.
     *
     * @return Non-null, but perhaps empty, collection of setting section objects represent all setting sections and all settings in the storage.
     */
    List<SettingsStorageSection> getAllSections();

    /**
     * Retrieves all setting sections that starts with given prefix from database.
     *
     * @param sectionPrefix Prefix of the section names.
     * @return
     *  Non-null, but perhaps empty, collection of setting section objects represent all setting sections and all settings in the storage that starts with given prefix.
     *
     */

    List<SettingsStorageSection> getSectionsWithPrefix(String sectionPrefix);

    /**
     * Deletes all setting records in specified section.
     *
     * @param sectionName Name of the section to delete.
     */
    void deleteSection(String sectionName);

    /**
     * Stores settings section in database.
     *
     * @param section Settings section to store to database.
     */

    void setSection(SettingsStorageSection section);
}
