/*
 * Keeps the full authentication type in the settings storage under the Auth/AuthType key. It can
 * copy that value into an Android Bundle as a string and restore it from one.
 */
package net.quaritor.mobicontrol.ds.auth;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

public class DsAuthenticationStorage {
    public static final StorageKey FULL_AUTH_TYPE = StorageKey.forSectionAndKey("Auth", "AuthType");

    private final SettingsStorage storage;

    @Inject
    public DsAuthenticationStorage(final SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * If the bundle has no entry, "0" is parsed, so the stored value becomes 0, not the 3 that
     * getAuthType falls back to. A non-numeric string makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void restoreFromBundle(final Bundle bundle) {
        // Reads the value back as a string under the same key used by backupToBundle and parses it as an int.
        storage.setValue(FULL_AUTH_TYPE, StorageValue.fromInt(Integer.parseInt(bundle.getString(FULL_AUTH_TYPE.getKey(), "0"))));
    }

    public void backupToBundle(final Bundle bundle) {
        bundle.putString(FULL_AUTH_TYPE.getKey(), String.valueOf(getAuthType()));
    }

    public Integer getAuthType() {
        // An unset value reads as 3.
        return storage.getValue(FULL_AUTH_TYPE).getInteger().or(3);
    }
}
