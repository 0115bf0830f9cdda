package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * The type Location storage.
 */
public class LocationStorage {
    /**
     * Serves both as the read fallback and as the value stored when null is set, so a read after
     * any set never falls back to a different number.
     */
    private static final Integer DEFAULT_TIMEOUT = 40000;

    private static final String LOCATION_SECTION_NAME = "Location";
    private static final String KEY_TIMEOUT = "timeout";

    private static final StorageKey KEY_LOCATION_TIMEOUT = StorageKey.forSectionAndKey(LOCATION_SECTION_NAME, KEY_TIMEOUT);

    private final SettingsStorage settingsStorage;

    /**
     * Instantiates a new Location storage.
     *
     * @param settingsStorage the settings storage
     */
    @Inject
    public LocationStorage(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    /**
     * Gets location timeout.
     *
     * @return the location timeout
     */
    public int getLocationTimeout() {
        // Returns DEFAULT_TIMEOUT when no integer is stored under Location/timeout.
        return settingsStorage.getValue(KEY_LOCATION_TIMEOUT).getInteger().or(DEFAULT_TIMEOUT);
    }

    /**
     * Sets location timeout.
     *
     * @param value the value
     */
    public void setLocationTimeout(Integer value) {
        // A null value writes the default instead of leaving the key unchanged.
        settingsStorage.setValue(KEY_LOCATION_TIMEOUT, StorageValue.fromInt(value == null ? DEFAULT_TIMEOUT : value));
    }

    /**
     * Clean the storage.
     */
    public void clean() {
        // Removes the key, so the next read returns DEFAULT_TIMEOUT.
        settingsStorage.deleteKey(KEY_LOCATION_TIMEOUT);
    }
}
