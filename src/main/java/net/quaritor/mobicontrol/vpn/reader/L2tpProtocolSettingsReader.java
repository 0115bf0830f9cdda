/*
 * Reads the L2TP-specific values for one VPN profile index from the VPN storage section and wraps
 * them in L2tpProtocolSettings. Missing strings become empty and a missing identity type becomes
 * 0. A missing identity value stays null, so consumers must accept null there.
 */
package net.quaritor.mobicontrol.vpn.reader;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.vpn.L2tpProtocolSettings;
import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;

import org.jetbrains.annotations.NotNull;

public class L2tpProtocolSettingsReader implements VpnProtocolSettingsReader {

    @VisibleForTesting
    static final StorageKey SECRET = StorageKey.forSectionAndKey(Section.NAME, "SharedSecret");

    /**
     * This is the same "PSKey" entry that XAuthPskProtocolSettingsReader reads, so both protocol
     * readers share one stored pre-shared key per index.
     */
    @VisibleForTesting
    static final StorageKey IPSEC_PSK = StorageKey.forSectionAndKey(Section.NAME, "PSKey");

    @VisibleForTesting
    static final StorageKey IKE_TYPE = StorageKey.forSectionAndKey(Section.NAME, "IdType");

    @VisibleForTesting
    static final StorageKey IKE_VALUE = StorageKey.forSectionAndKey(Section.NAME, "IdValue");

    private final SettingsStorage settingsStorage;

    @Inject
    public L2tpProtocolSettingsReader(@NotNull final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    @Override
    public VpnProtocolSettings read(int index) {
        final String secret = settingsStorage.getValue(SECRET.at(index)).getString().or("");
        final String ipsecPsk = settingsStorage.getValue(IPSEC_PSK.at(index)).getString().or("");
        // The value is boxed to Integer, and an absent type defaults to 0.
        final Integer ikeIdType = settingsStorage.getValue(IKE_TYPE.at(index)).getInteger().or(0);
        // Unlike the other fields, an absent value is kept as null rather than replaced.
        final String ikeIdValue = settingsStorage.getValue(IKE_VALUE.at(index)).getString().orNull();

        return new L2tpProtocolSettings(secret, ipsecPsk, ikeIdType, ikeIdValue);
    }
}
