package net.quaritor.mobicontrol.labels;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.jetbrains.annotations.NotNull;

/*
    File Description:
        For Setting and getting the Custom Attributes which identifies a device.
 */
public class CustomAttributeStorage {
    /**
     * Every custom attribute is stored under this one section; renaming it would leave attributes
     * saved before out of reach.
     */
    @VisibleForTesting
    static final String CUSTOM_ATTRIBUTES_SECTION = "CustomAttr";

    private final SettingsStorage storage;

    /**
     * Instantiates a new object of {@link CustomAttributeStorage}.
     *
     * @param storage
     *         the storage object
     */
    @Inject
    public CustomAttributeStorage(@NotNull final SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * Gets the custom attribute's value.
     *
     * @param key
     *         the custom attribute's key
     * @return the custom attributes' value
     */
    @NotNull
    public String getValue(String key) {
        final StorageValue storageValue = storage.getValue(StorageKey.forSectionAndKey(CUSTOM_ATTRIBUTES_SECTION, key));
        // A missing key or a value without a string form reads as "", so callers cannot tell an
        // absent attribute from an empty one.
        return storageValue.getString().or("");
    }

    /**
     * Sets the custom attribute's value.
     *
     * @param key
     *         the custom attribute's key
     * @param value
     *         the custom attribute's value
     */
    public void setValue(@NotNull String key, String value) {
        storage.setValue(StorageKey.forSectionAndKey(CUSTOM_ATTRIBUTES_SECTION, key), StorageValue.fromString(value));
    }

    /**
     * Gets all the custom attributes of the device
     *
     * @return the custom attributes map object
     */
    @NotNull
    public Map<String, String> getCustomAttributes() {
        // A new map is built on each call, and changes made to it are never written back to
        // storage.
        Map<String, String> result = new HashMap<String, String>();

        SettingsStorageSection section = storage.getSection(CUSTOM_ATTRIBUTES_SECTION);
        // Each key is read again through storage. Keys whose value has no string form are left
        // out, so the map may hold fewer entries than the section has keys.
        for (String key : section.keySet()) {
            Optional<String> stringOptional = storage.getValue(StorageKey.forSectionAndKey(CUSTOM_ATTRIBUTES_SECTION, key)).getString();
            if (stringOptional.isPresent()) {
                result.put(key, stringOptional.get());
            }
        }
        return result;
    }
}
