/*
 * Binds the shared license storage to its own antivirus_license section, using the common key and
 * state names, so it does not collide with other license storages.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseStorage;

public class AntivirusLicenseStorage extends BaseLicenseStorage {

    private static final String SECTION = "antivirus_license";
    private static final StorageKey LICENSE_STATE = StorageKey.forSectionAndKey(SECTION, LICENSE_STATE_NAME);
    private static final StorageKey LICENSE_KEY = StorageKey.forSectionAndKey(SECTION, LICENSE_KEY_NAME);

    @Inject
    public AntivirusLicenseStorage(final SettingsStorage storage) {
        // The key is passed before the state, matching the base constructor's parameter order.
        super(storage, LICENSE_KEY, LICENSE_STATE);
    }
}
