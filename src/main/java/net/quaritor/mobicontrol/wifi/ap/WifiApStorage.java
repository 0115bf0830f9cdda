package net.quaritor.mobicontrol.wifi.ap;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.security.StringEncryption;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * This class encapsulates logic of storing Wi-Fi access point configuration
 * in all necessary places.
 *
 */

public class WifiApStorage {
    @VisibleForTesting
    static final StorageKey WIFI_SSID = StorageKey.forSectionAndKey("WifiAp", "SSID");
    @VisibleForTesting
    static final StorageKey WIFI_SECURITY_TYPE = StorageKey.forSectionAndKey("WifiAp", "SecurityType");
    @VisibleForTesting
    static final StorageKey WIFI_PASSWORD = StorageKey.forSectionAndKey("WifiAp", "Password");
    static final String WIFI_AP_SECTION = "WifiAp";
    private final SettingsStorage storage;

    @Inject
    public WifiApStorage(final SettingsStorage storage) {
        this.storage = storage;
    }

    public WifiApConfiguration getWifiApConfiguration() {
        String password = storage.getValue(WIFI_PASSWORD).getString().or("");
        // An empty stored password is passed through as it is; only a non-empty one is decrypted
        // with StringEncryption.
        if (password.length() > 0) {
            password = StringEncryption.decrypt(password, false);
        }
        return new WifiApConfiguration(
                storage.getValue(WIFI_SSID).getString().or(""),
                password,
                WifiApSecurityType.fromType(storage.getValue(WIFI_SECURITY_TYPE).getInteger().or(0)));
    }

    public void clear() {
        // Removes the SSID, security type and password together, since all three keys live in this
        // one section.
        storage.deleteSection(WIFI_AP_SECTION);
    }
}
