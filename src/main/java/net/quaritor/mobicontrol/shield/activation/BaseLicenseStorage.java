/*
 * Keeps a license key and a numeric LicenseState under two StorageKeys supplied by a subclass, all
 * in one SettingsStorage. The key is read and written as a string and the state as its int code;
 * getState turns the code back into the enum.
 */
package net.quaritor.mobicontrol.shield.activation;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

import org.jetbrains.annotations.NotNull;

public abstract class BaseLicenseStorage {
    protected static final String LICENSE_STATE_NAME = "license_state";
    protected static final String LICENSE_KEY_NAME = "license_key";

    private final SettingsStorage storage;
    private final StorageKey licenseState;
    private final StorageKey licenseKey;

    /**
     * Note the argument order: the key comes before the state, the reverse of the field order.
     */
    protected BaseLicenseStorage(final SettingsStorage storage, final StorageKey licenseKey, final StorageKey licenseState) {
        this.storage = storage;
        this.licenseState = licenseState;
        this.licenseKey = licenseKey;
    }

    public Optional<String> getLicenseKey() {
        return storage.getValue(licenseKey).getString();
    }

    public void setLicenseKey(final String activationCode) {
        storage.setValue(licenseKey, StorageValue.fromString(activationCode));
    }

    public void setLicenseState(final LicenseState state) {
        storage.setValue(licenseState, StorageValue.fromInt(state.getValue()));
    }
    @NotNull
    public Optional<LicenseState> getState() {
        // A missing entry reads as NONE (0); a stored number that no LicenseState has, such as 10,
        // makes the result absent rather than failing.
        int state = storage.getValue(licenseState).getInteger().or(LicenseState.NONE.getValue());
        return LicenseState.of(state);
    }

    /**
     * Deletes whatever key is passed, not only the two this class owns.
     */
    public void wipe(final StorageKey key) {
        storage.deleteKey(key);
    }

    /**
     * Removes both the key and the state, so getState afterwards reports NONE.
     */
    protected void clean() {
        storage.deleteKey(licenseKey);
        storage.deleteKey(licenseState);
    }
}
