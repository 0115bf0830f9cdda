/*
 * Reads the issuer and serial-number entries for the user certificate and the CA certificate of
 * one VPN profile index and wraps them in VpnCertificateSettings. Issuers default to empty
 * strings, while serial numbers stay null when absent. The read is bracketed by debug log lines.
 * Unlike the protocol and client readers, it implements no interface and is injected into
 * VpnProfileReader directly.
 */
package net.quaritor.mobicontrol.vpn.reader;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.vpn.VpnCertificateSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VpnCertificateSettingsReader {

    @VisibleForTesting
    static final StorageKey USER_CERT_ISSUER = StorageKey.forSectionAndKey(Section.NAME, "UserCertIssuer");

    @VisibleForTesting
    static final StorageKey USER_CERT_SN = StorageKey.forSectionAndKey(Section.NAME, "UserCertSn");

    @VisibleForTesting
    static final StorageKey CA_CERT_ISSUER = StorageKey.forSectionAndKey(Section.NAME, "CaCertIssuer");

    @VisibleForTesting
    static final StorageKey CA_CERT_SN = StorageKey.forSectionAndKey(Section.NAME, "CaCertSn");

    private final SettingsStorage settingsStorage;

    private final Logger logger;

    @Inject
    public VpnCertificateSettingsReader(@NotNull final SettingsStorage settingsStorage, @NotNull final Logger logger) {
        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    public @Nullable
    VpnCertificateSettings read(int index) {
        logger.debug("[%s][read] - begin - index: %s", getClass().getName(), index);

        final String userCertIssuer = settingsStorage.getValue(USER_CERT_ISSUER.at(index)).getString().or("");
        // Absent serial numbers become null rather than empty, so each issuer and serial pair
        // mixes an empty default with a null one.
        final String userCertSn = settingsStorage.getValue(USER_CERT_SN.at(index)).getString().orNull();
        final String caCertIssuer = settingsStorage.getValue(CA_CERT_ISSUER.at(index)).getString().or("");
        final String caCertSn = settingsStorage.getValue(CA_CERT_SN.at(index)).getString().orNull();

        logger.debug("[%s][read] - end", getClass().getName());

        return new VpnCertificateSettings(userCertIssuer, userCertSn, caCertIssuer, caCertSn);
    }
}
