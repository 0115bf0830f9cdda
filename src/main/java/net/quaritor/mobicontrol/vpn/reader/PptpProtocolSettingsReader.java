/*
 * Reads whether encryption is enabled for one VPN profile index and wraps that single flag in
 * PptpProtocolSettings.
 */
package net.quaritor.mobicontrol.vpn.reader;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.vpn.PptpProtocolSettings;
import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;

import org.jetbrains.annotations.NotNull;

public class PptpProtocolSettingsReader implements VpnProtocolSettingsReader {

    /**
     * Despite the "EncryptionLevel" key name, the value is read as a boolean flag.
     */
    @SuppressWarnings({"CPD-START"})
    @VisibleForTesting
    static final StorageKey ENCRYPTION_ENABLED = StorageKey.forSectionAndKey(Section.NAME, "EncryptionLevel");

    @SuppressWarnings({"CPD-END"})
    private final SettingsStorage settingsStorage;

    @Inject
    public PptpProtocolSettingsReader(@NotNull final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    @Override
    public VpnProtocolSettings read(int index) {
        // An absent value defaults to true, so encryption stays on unless a false value is read
        // for this index.
        final boolean encryptionEnabled = settingsStorage.getValue(ENCRYPTION_ENABLED.at(index)).getBoolean().or(true);
        return new PptpProtocolSettings(encryptionEnabled);
    }
}
