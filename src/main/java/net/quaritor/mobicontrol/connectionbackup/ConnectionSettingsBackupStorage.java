/*
 * Keeps a copy of connection settings, two root-certificate sections and deployment server
 * addresses in a private SharedPreferences file. On restore it copies them back into settings
 * storage. Backing up a deployment server fills the preferences and also records the address in
 * the settings-storage backup section under indexed DeploySvr keys with a count. A single editor,
 * created in the constructor, serves every write, and most writes commit at once. Preference keys
 * are settings-storage key strings of the form Section.Key, so restore can parse them back into
 * storage keys.
 */
package net.quaritor.mobicontrol.connectionbackup;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.comm.connectionsettings.DeploymentServerStorageSection;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.ssl.RootCertificateStorage;

import org.jetbrains.annotations.NotNull;

public class ConnectionSettingsBackupStorage {
    /**
     * This counter lives in the same preferences file as the backed-up settings. It holds the next
     * index for a deployment server host-name entry.
     */
    private static final String BACKUP_INDEX = "backupIndex";
    private static final String EMPTY = "";

    private static final String BACKUP_SECTION = DeploymentServerStorageSection.BACKUP.getName();
    private static final StorageKey BACKUP_DEPLOYMENT_SERVER_INDEX_KEY = StorageKey.forSectionAndKey(BACKUP_SECTION, "DeploySvr");
    /**
     * Holds the next free DeploySvr index in the settings-storage backup section.
     */
    private static final StorageKey COUNT_KEY = StorageKey.forSectionAndKey(BACKUP_SECTION, "count");

    private final SettingsStorage settingsStorage;
    private final Logger logger;
    private final ConnectionSettings connectionSettings;
    private final DeploymentServerStorage deploymentServerStorage;

    private final SharedPreferences sharedPreferences;
    /**
     * This one editor is shared by every method. Edits queued with clear or remove are saved only
     * when commitChanges runs.
     */
    private final SharedPreferences.Editor edit;

    @Inject
    ConnectionSettingsBackupStorage(
            @NotNull Context context,
            @NotNull SettingsStorage settingsStorage,
            @NotNull Logger logger,
            @NotNull ConnectionSettings connectionSettings,
            @NotNull DeploymentServerStorage deploymentServerStorage) {
        this.settingsStorage = settingsStorage;
        this.logger = logger;
        this.connectionSettings = connectionSettings;
        this.deploymentServerStorage = deploymentServerStorage;

        sharedPreferences = context.getSharedPreferences("connectionSettingsBackup", Context.MODE_PRIVATE);
        edit = sharedPreferences.edit();
    }

    void backupDeploymentServer(@NotNull String ds) {
        logDebug("[backupDeploymentServer]backing up to shared prefs and settings storage");

        // Preferences are filled first, then the address is recorded in settings storage.
        backupAllToSharedPreferences(ds);
        updateConbakInSettingsStorage(ds);
    }

    void restoreFromBackup() {
        logDebug("[restoreFromBackup] restoring from backup to setting storage");

        restoreAllToSettingsStorage();
    }

    void wipe() {
        logDebug("[wipe]wiping backup from shared prefs");

        // Clearing also drops BACKUP_INDEX, so the next host-name backup starts again at index 1.
        edit.clear();
        commitChanges();
    }

    void backupString(@NotNull String key, @NotNull String value) {
        try {
            // An unparsable key throws IllegalArgumentException. It is caught and logged, and
            // nothing is written.
            backupStringInternal(getSharedPreferencesKey(StorageKey.fromString(key)), value);
        } catch (IllegalArgumentException e) {
            logger.error("[ConnectionSettingsBackupStorage][backupString] invalid key. Must be of the format: <Section>.<Key>");
        }
    }

    void deleteKey(@NotNull String key) {
        logDebug("[deleteKey]deleting key: " + key);

        // Unlike backupString, the key is removed exactly as given, with no parsing.
        edit.remove(key);
        commitChanges();
    }

    Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }

    void backupRootCA(@NotNull String cert) {
        backupStringInternal(getSharedPreferencesKey(RootCertificateStorage.FULL_COMM_ROOT_CA_CERT), cert);
    }

    private void updateConbakInSettingsStorage(@NotNull String ds) {
        logDebug("[updateConbakInSettingsStorage] backing up to connbak: "+ ds);

        SettingsStorageSection section = settingsStorage.getSection(DeploymentServerStorageSection.BACKUP.getName());

        // If any value in the section already equals the address, the method returns. This way
        // each address is recorded only once.
        for (StorageValue value : section.values()) {
            if(value.getString().or(EMPTY).equals(ds)) {
                // DS already backed up. Do nothing
                return;
            }
        }

        // The count defaults to 1. For example, on the first backup the address goes to DeploySvr
        // index 1 and count becomes 2. The next new address goes to index 2 and count becomes 3.
        Integer count = section.get(COUNT_KEY.getKey()).getInteger().or(1);

        // DS not backed up. We must backup the new value
        settingsStorage.setValue(BACKUP_DEPLOYMENT_SERVER_INDEX_KEY.at(count), StorageValue.fromString(ds));

        settingsStorage.setValue(COUNT_KEY, StorageValue.fromInt(count + 1));
    }

    private void backupDsHostName(@NotNull String ds) {
        // The check compares the address against every stored value, under any key. An address
        // already saved as some other setting is therefore not added again.
        if(!sharedPreferencesHasDs(ds)) {
            StorageKey storageKey = deploymentServerStorage.getPrimaryDsKeyAt(getNextIndex());
            String sharedPreferencesDsKey = getSharedPreferencesKey(storageKey);
            backupStringInternal(sharedPreferencesDsKey, ds);
        }
    }

    private int getNextIndex() {
        // incrementing so that each ds gets a separate index
        int index = sharedPreferences.getInt(BACKUP_INDEX, 1);
        edit.putInt(BACKUP_INDEX, index + 1);
        commitChanges();
        return index;
    }

    private void backupConnectionSettings() {
        Map<String, String> connectionSettingsMap = connectionSettings.getConnectionSettingsMap();

        for (Map.Entry<String, String> entry : connectionSettingsMap.entrySet()) {
            // Keys already present are not overwritten, so the first backed-up value of a setting
            // is kept.
            if(!sharedPreferencesHasKey(entry.getKey())) backupStringInternal(entry.getKey(), entry.getValue());
        }
    }

    private boolean sharedPreferencesHasKey(@NotNull String key) {
        Set<String> strings = sharedPreferences.getAll().keySet();
        boolean found = false;

        for (String storedKey : strings) {
            if (key.equals(storedKey)) {
                // key exists
                found = true;
                break;
            }
        }
        return found;
    }


    private void commitChanges() {
        if (!edit.commit()) {
            logger.error("[ConnectionSettingsBackupStorage][commitChanges] failed to commit changes to SharedPreferences ");
        } else {
            logger.debug("[ConnectionSettingsBackupStorage][commitChanges] Successfully saved changes to SharedPreferences ");
        }
    }

    private boolean sharedPreferencesHasDs(@NotNull String value) {
        Map<String, ?> all = sharedPreferences.getAll();
        boolean found = false;

        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // Values are compared by their string form, so non-string entries are checked too.
            if(value.equals(entry.getValue().toString())) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void restoreAllToSettingsStorage() {
        logDebug("[restoreAlltoSettingsStorage] Restoring all to settings storage");

        Set<String> keys = sharedPreferences.getAll().keySet();
        keys.remove(COUNT_KEY);
        keys.remove(BACKUP_INDEX);

        // Each key is parsed back into a StorageKey. Its value is written as a string, or as EMPTY
        // when no string is stored.
        for (String key : keys) {
            String value = sharedPreferences.getString(key, EMPTY);
            settingsStorage.setValue(StorageKey.fromString(key), StorageValue.fromString(value));
        }
    }

    private String getSharedPreferencesKey(@NotNull StorageKey storageKey) {
        return storageKey.toKeyString();
    }

    private void backupRootCertificates() {
        // Each section is replaced wholesale, so certificates removed from settings storage also
        // leave the backup.
        backupSection("MCCAs");
        backupSection("EntCAs");
    }

    private void backupStringInternal(@NotNull String key, @NotNull String value) {
        edit.putString(key, value);
        commitChanges();
    }

    private void backupAllToSharedPreferences(@NotNull String ds) {
        backupConnectionSettings();
        backupRootCertificates();
        backupDsHostName(ds);
        // This last commit runs after the host-name step, even when that step wrote nothing.
        commitChanges();
    }

    private void logDebug(@NotNull String msg) {
        logger.debug("[ConnectionSettingsBackupStorage]" + msg);
    }

    /**
     * Backup a section from settings storage to shared preferences. Any keys of this section in Shared Preferences that are absent from settings storage will be deleted.
     */
    public void backupSection(@NotNull String sectionName) {
        // Stale keys are removed before the current ones are written. The prefix test is a plain
        // startsWith, so "MCCAs" also matches any key such as "MCCAsX.key".
        removeKeysFromSharedPrefsStartingWith(sectionName);
        writeSectionToSharedPrefs(sectionName);
    }

    private void writeSectionToSharedPrefs(@NotNull String sectionName) {
        Set<String> keys = settingsStorage.getSection(sectionName).keySet();
        for (String key : keys) {
            StorageKey storageKey = StorageKey.forSectionAndKey(sectionName, key);
            Optional<String> value = settingsStorage.getValue(storageKey).getString();

            if(value.isPresent()) {
                // The write goes through backupString, which re-parses the key string and logs,
                // not writes, if parsing fails.
                backupString(storageKey.toKeyString(), value.get());
            } else {
                logger.error("[ConnectionSettingsBackupStorage][backupSection] database value not present, not backing up %s", storageKey.toKeyString());
            }
        }
    }

    private void removeKeysFromSharedPrefsStartingWith(@NotNull String sectionName) {
        Set<String> allKeys = sharedPreferences.getAll().keySet();
        for (String key : allKeys) {
            if(key.startsWith(sectionName)) {
                // Removals are only queued on the shared editor. The commit after the loop saves
                // them all at once.
                edit.remove(key);
            }
        }
        commitChanges();
    }
}
