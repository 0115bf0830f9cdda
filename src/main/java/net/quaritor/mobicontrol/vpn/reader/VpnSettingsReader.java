/*
 * Reads the base VPN values for one profile index: profile name, server address, domain, account
 * and password, each defaulting to an empty string when absent. After building VpnSettings, it
 * requires a non-empty profile name and server name and throws VpnSettingsReaderException
 * otherwise. It logs at debug level around the read. VpnProfileReader calls it first, so these
 * checks gate the whole profile.
 */
package net.quaritor.mobicontrol.vpn.reader;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.vpn.VpnSettings;

import org.jetbrains.annotations.NotNull;

public class VpnSettingsReader {

    @VisibleForTesting
    static final StorageKey PROFILE_NAME = StorageKey.forSectionAndKey(Section.NAME, "Name");

    @VisibleForTesting
    static final StorageKey SERVER_NAME = StorageKey.forSectionAndKey(Section.NAME, "ServerAddress");

    @VisibleForTesting
    static final StorageKey USER_DOMAIN = StorageKey.forSectionAndKey(Section.NAME, "Domain");

    @VisibleForTesting
    static final StorageKey USER_NAME = StorageKey.forSectionAndKey(Section.NAME, "Account");

    @VisibleForTesting
    static final StorageKey PASSWORD = StorageKey.forSectionAndKey(Section.NAME, "Password");

    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    @SuppressWarnings({"CPD-START"})
    VpnSettingsReader(@NotNull final SettingsStorage settingsStorage,
                      @NotNull final Logger logger) {
        this.settingsStorage = settingsStorage;
        Assert.notNull(logger, "logger parameter can't be null.");
        this.logger = logger;
    }

    @SuppressWarnings({"CPD-END"})
    public VpnSettings read(int index) throws VpnSettingsReaderException {
        logger.debug("[%s][read] - begin - index: %s", getClass().getName(), index);
        final String profileName = settingsStorage.getValue(PROFILE_NAME.at(index)).getString().or("");
        final String serverName = settingsStorage.getValue(SERVER_NAME.at(index)).getString().or("");
        final String userDomain = settingsStorage.getValue(USER_DOMAIN.at(index)).getString().or("");
        final String userName = settingsStorage.getValue(USER_NAME.at(index)).getString().or("");
        final String password = settingsStorage.getValue(PASSWORD.at(index)).getString().or("");
        final VpnSettings vpnSettings
                = new VpnSettings(profileName, serverName, userName, userDomain, password);
        // Validation runs on the built object, so the checks see the same defaulted values that
        // would be returned.
        validate(vpnSettings);
        logger.debug("[%s][read] - end - vpnSettings: %s", getClass().getName(), vpnSettings);
        return vpnSettings;
    }

    private void validate(@NotNull VpnSettings vpnSettings) throws VpnSettingsReaderException {
        logger.debug("[%s][validate] - begin", getClass().getName());
        // TextUtils.isEmpty treats null and "" alike, and absent values were already turned into
        // "", so a missing name is caught here. The profile name is checked before the server
        // name, so when both are empty only the profile message is thrown.
        if (TextUtils.isEmpty(vpnSettings.getProfileName())) {
            logger.warn("[%s][validateBase] - profile is missing", getClass().getName());
            throw new VpnSettingsReaderException("Profile name can't be empty");
        }
        if (TextUtils.isEmpty(vpnSettings.getServerName())) {
            logger.warn("[%s][validateBase] - server name is missing", getClass().getName());
            throw new VpnSettingsReaderException("Server name can't be empty");
        }
        logger.debug("[%s][validateBase] - end", getClass().getName());
    }
}
