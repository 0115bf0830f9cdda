/*
 * Reads POP/IMAP email account settings from settings storage and builds one PopImapAccount per
 * stored account. readAll goes through each container the container manager reports as owned,
 * reads that container's account counter, and calls read for each index below it. It keys the
 * results by upper-cased account id. Each field is looked up by joining a base key with the
 * account index (at) and the container id (withSuffix), and missing values fall back to an empty
 * string, zero or false. cleanAll deletes the "EmailConfig" section that all these keys use.
 * isCacAuthEnabledForAddress re-reads everything to search by address.
 */
package net.quaritor.mobicontrol.email.popimap.configuration;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.email.ConfigurationReader;
import net.quaritor.mobicontrol.email.EmailConfiguration;
import net.quaritor.mobicontrol.email.common.EmailType;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

public class PopImapConfigurationReader implements ConfigurationReader {
    /**
     * The account counter is looked up with only the container id as suffix and no index, unlike
     * the per-account keys below.
     */
    static final StorageKey ACC_COUNTER = StorageKey.forSectionAndKey("EmailConfig", "accountCount");

    /**
     * None of these per-account keys is used as it stands: read turns each into
     * key.at(index).withSuffix(container), so one base key serves every account in every
     * container.
     */
    static final StorageKey ID = StorageKey.forSectionAndKey("EmailConfig", "id");
    static final StorageKey TYPE = StorageKey.forSectionAndKey("EmailConfig", "type");
    static final StorageKey SYNC_INTERVAL = StorageKey.forSectionAndKey("EmailConfig", "syncInterval");
    static final StorageKey EMAIL_NOTIFICATION = StorageKey.forSectionAndKey("EmailConfig", "emailNotification");
    static final StorageKey SIGNATURE = StorageKey.forSectionAndKey("EmailConfig", "signature");
    static final StorageKey IS_DEFAULT = StorageKey.forSectionAndKey("EmailConfig", "isDefault");

    static final StorageKey ADDRESS = StorageKey.forSectionAndKey("EmailConfig", "address");

    static final StorageKey IN_AUTH_TYPE = StorageKey.forSectionAndKey("EmailConfig", "inAuthType");
    static final StorageKey IN_ACCEPT_ALL_CERT = StorageKey.forSectionAndKey("EmailConfig", "inAcceptAllCert");
    static final StorageKey IN_HOST = StorageKey.forSectionAndKey("EmailConfig", "inHost");
    static final StorageKey IN_PORT = StorageKey.forSectionAndKey("EmailConfig", "inPort");
    static final StorageKey IN_USER = StorageKey.forSectionAndKey("EmailConfig", "inUser");
    static final StorageKey IN_PASSWORD = StorageKey.forSectionAndKey("EmailConfig", "inPassword");
    static final StorageKey IN_USE_SSL = StorageKey.forSectionAndKey("EmailConfig", "inUseSSL");
    static final StorageKey IN_PREFIX = StorageKey.forSectionAndKey("EmailConfig", "inPrefix");

    static final StorageKey OUT_AUTH_TYPE = StorageKey.forSectionAndKey("EmailConfig", "outAuthType");
    static final StorageKey OUT_ACCEPT_ALL_CERT = StorageKey.forSectionAndKey("EmailConfig", "outAcceptAllCert");
    static final StorageKey OUT_HOST = StorageKey.forSectionAndKey("EmailConfig", "outHost");
    static final StorageKey OUT_PORT = StorageKey.forSectionAndKey("EmailConfig", "outPort");
    static final StorageKey OUT_USER = StorageKey.forSectionAndKey("EmailConfig", "outUser");
    static final StorageKey OUT_PASSWORD = StorageKey.forSectionAndKey("EmailConfig", "outPassword");
    static final StorageKey OUT_USE_SSL = StorageKey.forSectionAndKey("EmailConfig", "outUseSSL");
    static final StorageKey OUT_PREFIX = StorageKey.forSectionAndKey("EmailConfig", "outPrefix");

    static final StorageKey ALLOW_FORWARDING = StorageKey.forSectionAndKey("EmailConfig", "allowForwarding");
    static final StorageKey CONTAINER_ID = StorageKey.forSectionAndKey("EmailConfig", "containerId");

    static final StorageKey CAC_AUTHENTICATION = StorageKey.forSectionAndKey("EmailConfig", "CacAuth");

    private final SettingsStorage storage;
    private final ContainerManager containerManager;

    @Inject
    public PopImapConfigurationReader(@NotNull final ContainerManager containerManager,
                                      @NotNull final SettingsStorage storage) {
        this.storage = storage;
        this.containerManager = containerManager;
    }

    @Override
    public Map<String, EmailConfiguration> readAll() {
        // The keys are upper-cased ids, so ids that differ only in case, or repeat across
        // containers, land on one entry, and the one read last replaces the earlier ones.
        Map<String, EmailConfiguration> accMap = new HashMap<String, EmailConfiguration>();
        for (Container container :
                containerManager.getOwnedContainers()) {
            // The counter is re-read from storage on every loop test. With no counter stored it is
            // 0, and the container adds nothing.
            for (int settingsIndex = 0; settingsIndex < getAccountsNumberForContainer(container.getId()); settingsIndex++) {
                EmailConfiguration settings = read(container.getId(), settingsIndex);
                // The cast holds because read always builds a PopImapAccount. A missing id reads
                // as "", so such accounts share the key "".
                accMap.put(((PopImapAccount) settings).getId().toUpperCase(), settings);
            }
        }

        return accMap;
    }

    @Override
    public void cleanAll() {
        storage.deleteSection("EmailConfig");
    }

    /**
     * Nothing checks index against the container's counter, so an index past it gives an account
     * made entirely of defaults. The container id is taken from the argument; the CONTAINER_ID key
     * is not read.
     */
    public EmailConfiguration read(String container, int index) {
        PopImapAccount settings = new PopImapAccount();
        settings.setId(readString(ID, container, index));
        // When no type is stored, EmailType.fromString receives "".
        settings.setType(EmailType.fromString(readString(TYPE, container, index)));
        settings.setSyncInterval(readInt(SYNC_INTERVAL, container, index));
        settings.setEmailNotification(readInt(EMAIL_NOTIFICATION, container, index));
        settings.setSignature(readString(SIGNATURE, container, index));
        settings.setIsDefault(readBoolean(IS_DEFAULT, container, index));

        settings.setAddress(readString(ADDRESS, container, index));

        settings.setInAuthType(readInt(IN_AUTH_TYPE, container, index));
        settings.setInAcceptAllCert(readBoolean(IN_ACCEPT_ALL_CERT, container, index));
        settings.setInHost(readString(IN_HOST, container, index));
        settings.setInPort(readInt(IN_PORT, container, index));
        settings.setInUser(readString(IN_USER, container, index));
        settings.setInPassword(readString(IN_PASSWORD, container, index));
        settings.setInUseSSL(readBoolean(IN_USE_SSL, container, index));
        settings.setInPrefix(readString(IN_PREFIX, container, index));

        settings.setOutAuthType(readInt(OUT_AUTH_TYPE, container, index));
        settings.setOutAcceptAllCert(readBoolean(OUT_ACCEPT_ALL_CERT, container, index));
        settings.setOutHost(readString(OUT_HOST, container, index));
        settings.setOutPort(readInt(OUT_PORT, container, index));
        settings.setOutUser(readString(OUT_USER, container, index));
        settings.setOutPassword(readString(OUT_PASSWORD, container, index));
        settings.setOutUseSSL(readBoolean(OUT_USE_SSL, container, index));
        settings.setOutPrefix(readString(OUT_PREFIX, container, index));

        settings.setAllowForwarding(readBoolean(ALLOW_FORWARDING, container, index));
        settings.setContainerId(container);

        settings.setCacAuthenticationEnabled(readBoolean(CAC_AUTHENTICATION, container, index));

        return settings;
    }

    /**
     * Falls back to 0 when no integer is stored under the counter key, which makes readAll skip
     * the container.
     */
    protected int getAccountsNumberForContainer(String container) {
        return storage.getValue(ACC_COUNTER.withSuffix(container))
                .getInteger()
                .or(0);
    }

    /**
     * The readString, readInt and readBoolean helpers differ only in the getter and the default
     * ("", 0, false) supplied through or().
     */
    private String readString(StorageKey key, String container, int index) {
        return storage.getValue(key.at(index).withSuffix(container))
                .getString()
                .or("");
    }

    private int readInt(StorageKey key, String container, int index) {
        return storage.getValue(key.at(index).withSuffix(container))
                .getInteger()
                .or(0);
    }

    private boolean readBoolean(StorageKey key, String container, int index) {
        return storage.getValue(key.at(index).withSuffix(container))
                .getBoolean()
                .or(false);
    }

    /**
     * Reloads every account from storage on each call rather than caching. The test is true only
     * if some account's address equals email exactly, so it is case-sensitive, and that account's
     * CAC flag is set. An empty address never matches a non-empty email.
     */
    public boolean isCacAuthEnabledForAddress(final String email) {
        Map<String, EmailConfiguration> profiles = readAll();
        Collection<EmailConfiguration> values = profiles.values();
        return Iterables.any(values, new Predicate<EmailConfiguration>() {
            @Override
            public boolean apply(@Nullable EmailConfiguration emailAccountSettings) {
                // Null entries are treated as non-matching rather than throwing.
                if (emailAccountSettings != null) {
                    PopImapAccount emailAccount = (PopImapAccount) emailAccountSettings;
                    return emailAccount.getAddress().equals(email) && emailAccount.isCacAuthenticationEnabled();
                }
                return false;
            }
        });
    }
}
