/*
 * Assembles a complete VpnProfile for one storage index by combining base, client, protocol and
 * certificate settings. Client and protocol readers are chosen at run time from injected maps
 * keyed by type strings read from storage. The base and certificate readers are fixed. A failed
 * base validation or an unknown or missing type ends the read with VpnSettingsReaderException, so
 * no partial profile is returned.
 */
package net.quaritor.mobicontrol.vpn.reader;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.vpn.VpnCertificateSettings;
import net.quaritor.mobicontrol.vpn.VpnClientSettings;
import net.quaritor.mobicontrol.vpn.VpnProfile;
import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;
import net.quaritor.mobicontrol.vpn.VpnSettings;

import org.jetbrains.annotations.NotNull;

public class VpnProfileReader {

    private static final StorageKey ACCOUNT_TYPE = StorageKey.forSectionAndKey(Section.NAME, "Type");
    private static final StorageKey CLIENT_TYPE = StorageKey.forSectionAndKey(Section.NAME, "Client");

    private final VpnCertificateSettingsReader vpnCertificateSettingsReader;
    private final VpnSettingsReader vpnSettingsReader;
    /**
     * Keyed by the protocol type string stored under "Type"; the map's key set decides which
     * protocols can be read.
     */
    private final Map<String, VpnProtocolSettingsReader> vpnProtocolSettingsReaders;
    private final Map<String, VpnClientSettingsReader> vpnClientSettingsReaders;
    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    public VpnProfileReader(@NotNull final VpnCertificateSettingsReader vpnCertificateSettingsReader,
                            @NotNull final VpnSettingsReader vpnSettingsReader,
                            @NotNull final Map<String, VpnProtocolSettingsReader> vpnProtocolSettingsReaders,
                            @NotNull final Map<String, VpnClientSettingsReader> vpnClientSettingsReaders,
                            @NotNull final SettingsStorage settingsStorage,
                            @NotNull final Logger logger) {
        this.vpnCertificateSettingsReader = vpnCertificateSettingsReader;
        this.vpnSettingsReader = vpnSettingsReader;
        this.vpnProtocolSettingsReaders = vpnProtocolSettingsReaders;
        this.vpnClientSettingsReaders = vpnClientSettingsReaders;
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    public VpnProfile read(int index) throws VpnSettingsReaderException {
        logger.debug("[%s][read] - begin - index: %s", getClass().getName(), index);

        // Base settings are read and validated first, so an empty profile or server name fails
        // before any type lookup happens.
        final VpnSettings vpnSettings = vpnSettingsReader.read(index);
        final VpnClientSettings vpnClientSettings = readClientSettings(index);
        final VpnProtocolSettings vpnProtocolSettings = readProtocolSettings(index);
        // Certificate reading runs last, only after both type lookups have succeeded.
        final VpnCertificateSettings vpnCertificateSettings = vpnCertificateSettingsReader.read(index);

        return new VpnProfile(vpnSettings, vpnClientSettings, vpnProtocolSettings, vpnCertificateSettings);
    }

    private VpnClientSettings readClientSettings(int index) throws VpnSettingsReaderException {
        // A missing client entry falls back to DEFAULT_CLIENT, so with nothing stored the reader
        // mapped under that key is used; if the map lacks it, the read still fails below.
        final String clientType = settingsStorage.getValue(CLIENT_TYPE.at(index)).getString().or(DefaultVpnClientSettingsReader.DEFAULT_CLIENT);
        // The containsKey check turns an unknown type into a described exception instead of a null
        // reader that would fail on the read call.
        if (!vpnClientSettingsReaders.containsKey(clientType)) {
            throw new VpnSettingsReaderException("Unsupported client type " + clientType);
        }
        final VpnClientSettingsReader vpnClientSettingsReader = vpnClientSettingsReaders.get(clientType);
        return vpnClientSettingsReader.read(index);
    }

    private VpnProtocolSettings readProtocolSettings(int index) throws VpnSettingsReaderException {
        // Unlike the client type, the protocol type has no default, so an absent value is reported
        // together with the index.
        final Optional<String> protocolType = settingsStorage.getValue(ACCOUNT_TYPE.at(index)).getString();
        if (!protocolType.isPresent()) {
            throw new VpnSettingsReaderException("Missing protocol type parameter for VPN configuration with index " + index);
        }
        if (!vpnProtocolSettingsReaders.containsKey(protocolType.get())) {
            throw new VpnSettingsReaderException("Unsupported protocol type " + protocolType.get());
        }
        final VpnProtocolSettingsReader vpnClientSettingsReader = vpnProtocolSettingsReaders.get(protocolType.get());
        return vpnClientSettingsReader.read(index);
    }
}
