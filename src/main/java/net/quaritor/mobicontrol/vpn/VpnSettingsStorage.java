/*
 * Reads VPN profiles and the applied flag from the "VPN" section of SettingsStorage. The
 * AccountCount key decides how many profiles readProfiles asks the reader for, by index from zero,
 * and clear removes the whole section.
 */
package net.quaritor.mobicontrol.vpn;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.vpn.reader.VpnProfileReader;
import net.quaritor.mobicontrol.vpn.reader.VpnSettingsReaderException;

import org.jetbrains.annotations.NotNull;

public class VpnSettingsStorage {
    private static final StorageKey ACCOUNT_COUNT = StorageKey.forSectionAndKey("VPN", "AccountCount");
    private static final StorageKey SETTINGS_APPLIED = StorageKey.forSectionAndKey("VPN", "Applied");

    private final VpnProfileReader profileReader;
    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    public VpnSettingsStorage(@NotNull SettingsStorage settingsStorage,
                              @NotNull VpnProfileReader profileReader,
                              @NotNull Logger logger) {
        this.profileReader = profileReader;
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    boolean hasPendingVpnSettings() {
        // Settings are pending when the Applied flag is missing or false and at least one account
        // is stored. A missing count is treated as 0.
        final boolean pending = !settingsStorage.getValue(SETTINGS_APPLIED)
                .getBoolean().or(false)
                && settingsStorage.getValue(ACCOUNT_COUNT).getInteger().or(0) > 0;
        logger.debug("[VpnSettingsStorage][hasPendingVpnSettings] - hasPending=%s", pending);
        return pending;
    }

    void updatePendingVpnSettings(boolean pending) {
        // The flag is only changed when the VPN section has any entries, so a call after clear()
        // does not bring the section back.
        if (settingsStorage.getSection("VPN").size() > 0) {
            if (pending) {
                settingsStorage.setValue(SETTINGS_APPLIED, StorageValue.fromBoolean(false));
            } else {
                settingsStorage.deleteKey(SETTINGS_APPLIED);
            }
        }
    }

    public void clear() {
        settingsStorage.deleteSection("VPN");
    }

    public List<VpnProfile> readProfiles() throws VpnSettingsStorageException {
        final int accountCount = settingsStorage.getValue(ACCOUNT_COUNT)
                .getInteger().or(0);
        List<VpnProfile> vpnProfileList = new ArrayList<>();
        // With AccountCount 3, indexes 0, 1 and 2 are read in order, and the first index that
        // fails stops the whole read.
        for (int i = 0; i < accountCount; i++) {
            VpnProfile profile = read(i);
            vpnProfileList.add(profile);
        }
        return vpnProfileList;
    }

    private VpnProfile read(int index) throws VpnSettingsStorageException {
        try {
            return profileReader.read(index);
        } catch (VpnSettingsReaderException e) {
            // The reader error is wrapped, with the failing index in the message.
            throw new VpnSettingsStorageException("Failed to read settings at " + index + " index", e);
        }
    }
}
