/*
 * Reads the lock screen message from the "Message" key of the "LockscreenString" section in
 * SettingsStorage. When nothing is stored it returns an empty string, and the processor then sends
 * that as an empty message.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Storage for lock screen string.
 */
public class LockscreenStringStorage {
    static final String SECTION = "LockscreenString";
    static final StorageKey MESSAGE = StorageKey.forSectionAndKey(SECTION, "Message");

    private final SettingsStorage storage;

    @Inject
    public LockscreenStringStorage(final SettingsStorage storage) {
        this.storage = storage;
    }

    public String read() {
        return storage.getValue(MESSAGE).getString().or("");
    }
}
