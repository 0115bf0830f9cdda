/*
 * Reads location settings from the settings store: whether mock GPS is switched on, and which
 * location providers are selected. The provider setting uses 0 for both providers, 1 for GPS only
 * and 2 for network only; a missing value reads as 0, and any value outside 0 to 2 also selects
 * both.
 */
package net.quaritor.mobicontrol.location;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public class LbsStorage {
    private final SettingsStorage settingsStorage;
    private static final String LOCATION_PROVIDER_SECTION = "LocationProvider";
    private static final String MOCK_GPS_KEY_NAME = "mockgps";
    private static final int GPS_AND_NETWORK = 0;
    private static final int GPS_LOCATION_PROVIDER = 1;
    private static final int NETWORK_LOCATION_PROVIDER = 2;

    private static final StorageKey SELECTING_PROVIDER = StorageKey.forSectionAndKey(LOCATION_PROVIDER_SECTION, "provider");
    private static final StorageKey MOCK_GPS_KEY = StorageKey.forSectionAndKey("Comm", MOCK_GPS_KEY_NAME);

    @Inject
    public LbsStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public boolean useMock() {
        // Any non-zero stored value turns mock GPS on; a missing value reads as 0, so it stays
        // off.
        return settingsStorage.getValue(MOCK_GPS_KEY).getInteger().or(0) != 0;
    }

    public boolean isGpsLocationProviderSelected() {
        final int provider = settingsStorage.getValue(SELECTING_PROVIDER).getInteger().or(0);

        // Example: a stored 2 gives false here and true for network, while a stored 7 or -1 gives
        // true for both.
        return (provider == GPS_LOCATION_PROVIDER) || (provider == GPS_AND_NETWORK) || ifUserValueIsNotCorrectThenBothProvidersShouldSelected(provider);
    }

    public boolean isNetworkProviderSelected() {
        final int provider = settingsStorage.getValue(SELECTING_PROVIDER).getInteger().or(0);

        return provider == NETWORK_LOCATION_PROVIDER || provider == GPS_AND_NETWORK || ifUserValueIsNotCorrectThenBothProvidersShouldSelected(provider);
    }

    private boolean ifUserValueIsNotCorrectThenBothProvidersShouldSelected(final int providerIn) {
        return providerIn < GPS_AND_NETWORK || providerIn > NETWORK_LOCATION_PROVIDER;
    }
}
