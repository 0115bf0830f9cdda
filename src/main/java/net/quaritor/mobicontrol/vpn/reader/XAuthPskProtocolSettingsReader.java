/*
 * Reads the IPsec identifier and pre-shared key for one VPN profile index and wraps them in
 * XAuthPskProtocolSettings, with absent values becoming empty strings.
 */
package net.quaritor.mobicontrol.vpn.reader;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;
import net.quaritor.mobicontrol.vpn.XAuthPskProtocolSettings;

import org.jetbrains.annotations.NotNull;

public class XAuthPskProtocolSettingsReader implements VpnProtocolSettingsReader {

    @VisibleForTesting
    static final StorageKey IPSEC_IDENTIFIER = StorageKey.forSectionAndKey(Section.NAME, "IPSecIdentifier");

    /**
     * This is the same "PSKey" entry that L2tpProtocolSettingsReader reads, so for a given index
     * both protocols share one stored value.
     */
    @VisibleForTesting
    static final StorageKey IPSEC_PSK = StorageKey.forSectionAndKey(Section.NAME, "PSKey");

    private final SettingsStorage settingsStorage;

    @Inject
    public XAuthPskProtocolSettingsReader(@NotNull final SettingsStorage settingsStorage) {

        this.settingsStorage = settingsStorage;
    }

    @Override
    public VpnProtocolSettings read(int index) {
        final String ipsecIdentifier = settingsStorage.getValue(IPSEC_IDENTIFIER.at(index)).getString().or("");
        final String ipsecPsk = settingsStorage.getValue(IPSEC_PSK.at(index)).getString().or("");

        return new XAuthPskProtocolSettings(ipsecIdentifier, ipsecPsk);
    }
}
