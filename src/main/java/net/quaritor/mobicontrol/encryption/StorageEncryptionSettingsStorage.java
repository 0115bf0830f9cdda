/*
 * Persists storage-encryption state in one settings section: a required/not-required policy flag
 * and a pending action, each kept for internal and external storage. Values are written and read
 * through the shared SettingsStorage under fixed keys. Reads fall back to false or NONE when
 * nothing is stored. clean deletes the whole section, so afterwards all four values read back as
 * those defaults.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public class StorageEncryptionSettingsStorage {
    static final String KEY_POLICY_INTERNAL = "policy_internal";
    static final String KEY_POLICY_EXTERNAL = "policy_external";
    static final String CMD_INTERNAL = "cmd_internal";
    static final String CMD_EXTERNAL = "cmd_external";
    private final SettingsStorage storage;

    /**
     * All four keys live under this section. clean deletes by section name, so any key added here
     * is wiped along with them.
     */
    static final String ENCRYPTION_SECTION = "StEnc";

    static final StorageKey INTERNAL_POLICY = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, KEY_POLICY_INTERNAL);
    static final StorageKey EXTERNAL_POLICY = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, KEY_POLICY_EXTERNAL);

    // Pending encryption operation.
    static final StorageKey ENCRYPTION_CMD_INTERNAL = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, CMD_INTERNAL);
    static final StorageKey ENCRYPTION_CMD_EXTERNAL = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, CMD_EXTERNAL);


    @Inject
    public StorageEncryptionSettingsStorage(@NotNull SettingsStorage storage) {
        // Null is rejected at construction, so the methods below use storage without checking it
        // again.
        Assert.notNull(storage, "storage should not be null");
        this.storage = storage;
    }


    public void setInternalPendingState(StorageEncryptionAction state) {
        // The action is stored in its serializable form and read back by getInternalStorageAction
        // through getStorageValueSerializable with the same class.
        storage.setValue(ENCRYPTION_CMD_INTERNAL, StorageValue.fromStorageValueSerializable(state));
    }

    public void setExternalPendingState(StorageEncryptionAction state) {
        storage.setValue(ENCRYPTION_CMD_EXTERNAL, StorageValue.fromStorageValueSerializable(state));
    }

    @NotNull
    public StorageEncryptionAction getInternalStorageAction() {
        // A missing entry reads as NONE rather than null, which keeps the @NotNull contract for
        // callers.
        return storage.getValue(ENCRYPTION_CMD_INTERNAL)
                .getStorageValueSerializable(StorageEncryptionAction.class)
                .or(StorageEncryptionAction.NONE);
    }

    @NotNull
    public StorageEncryptionAction getExternalStorageAction() {
        // Same fallback as the internal getter: with nothing stored, this returns NONE.
        return storage.getValue(ENCRYPTION_CMD_EXTERNAL)
                .getStorageValueSerializable(StorageEncryptionAction.class)
                .or(StorageEncryptionAction.NONE);
    }

    public void setInternalEncryptionRequired(boolean enabled) {
        storage.setValue(INTERNAL_POLICY, StorageValue.fromBoolean(enabled));
    }

    public void setExternalEncryptionRequired(boolean enabled) {
        storage.setValue(EXTERNAL_POLICY, StorageValue.fromBoolean(enabled));
    }

    public boolean isInternalEncryptionRequired() {
        // A policy that was never set reads as false, so encryption counts as not required until
        // it is stored.
        return storage.getValue(INTERNAL_POLICY).getBoolean().or(false);
    }

    public boolean isExternalEncryptionRequired() {
        return storage.getValue(EXTERNAL_POLICY).getBoolean().or(false);
    }

    public void clean() {
        // This removes pending actions as well as policies for both storages, not just one of
        // them.
        storage.deleteSection(ENCRYPTION_SECTION);
    }
}
