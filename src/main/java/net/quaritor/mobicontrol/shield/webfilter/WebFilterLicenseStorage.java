/*
 * Ties the shared license storage logic to the "webfilter_license" settings section. It supplies
 * the key entry and the state entry that the base class reads and writes.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseStorage;

public class WebFilterLicenseStorage extends BaseLicenseStorage {

    private static final String SECTION = "webfilter_license";

    private static final StorageKey LICENSE_STATE = StorageKey.forSectionAndKey(SECTION, "license_state");
    private static final StorageKey LICENSE_KEY = StorageKey.forSectionAndKey(SECTION, "license_key");

    @Inject
    public WebFilterLicenseStorage(SettingsStorage settingsStorage) {
        // The key is passed before the state, so this order must match the base constructor's
        // parameters.
        super(settingsStorage, LICENSE_KEY, LICENSE_STATE);
    }
}
