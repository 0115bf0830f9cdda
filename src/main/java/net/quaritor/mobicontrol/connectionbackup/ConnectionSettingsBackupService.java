/*
 * Gives callers a small API over the backup storage. Each method forwards to a single storage
 * call, except logStoredValues, which reads every stored entry and logs it at debug level.
 */
package net.quaritor.mobicontrol.connectionbackup;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class ConnectionSettingsBackupService {
    private ConnectionSettingsBackupStorage connectionSettingsBackupStorage;
    private Logger logger;

    @Inject
    public ConnectionSettingsBackupService(ConnectionSettingsBackupStorage connectionSettingsBackupStorage, Logger logger) {
        this.connectionSettingsBackupStorage = connectionSettingsBackupStorage;
        this.logger = logger;
    }

    /**
     * Copies every backed-up preference entry, apart from the counters, into settings storage.
     */
    public void loadConfigurationFromBackupStorage() {
        connectionSettingsBackupStorage.restoreFromBackup();
    }

    public void wipe() {
        connectionSettingsBackupStorage.wipe();
    }

    public void write(@NotNull String key, @NotNull String value) {
        // The key must look like <Section>.<Key>. Otherwise storage logs an error and writes
        // nothing.
        connectionSettingsBackupStorage.backupString(key, value);
    }

    public void delete(@NotNull String key) {
        connectionSettingsBackupStorage.deleteKey(key);
    }

    public void backupRootCert(@NotNull String cert) {
        connectionSettingsBackupStorage.backupRootCA(cert);
    }

    public void logStoredValues() {
        Map<String, ?> all = connectionSettingsBackupStorage.getAll();

        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // Key and value are joined with a space and passed as one format argument. The result
            // is one log line per stored entry.
            logger.debug("[ConnectionSettingsBackupService][logStoredValues] %s", entry.getKey() + " " + entry.getValue().toString());
        }
    }
}
