/*
 * Rewrites settings stored as plain strings or longs into typed serialized values while the
 * database moves from schema 6 to 7. onUpgrade wraps the given database in a minimal
 * DatabaseHelper, builds a DatabaseSettingsStorage over it into a shared field, and then runs the
 * private steps in a fixed order. Each step reads one or more keys, reshapes the value and writes
 * it back under the same key; no step reads a key another step writes. The version numbers passed
 * in are ignored.
 */
package net.quaritor.mobicontrol.storage.upgrade;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Date;
import java.util.List;

import net.quaritor.mobicontrol.encryption.StorageEncryptionAction;
import net.quaritor.mobicontrol.geofence.Geolocation;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.DatabaseSettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;
import net.quaritor.mobicontrol.util.StringUtils;

public class DbUpgradeHandler6to7 implements DbUpgradeHandler {

    private static final String SECTION_GEOFENCE_AGENT = "Geofencing-Agent";
    /**
     * SEPARATOR and SEMICOLON_DELIMITER hold the same text; the Wi-Fi step uses the former, the
     * geofence and lockdown steps the latter.
     */
    private static final String SEPARATOR = ";";
    private static final String LAST_GEOLOCATION_KEY_NAME = "LastGeolocation";
    private static final String COMMA_DELIMITER = ",";
    private static final String EMPTY = "";
    private static final String SEMICOLON_DELIMITER = ";";
    private static final StorageKey LAST_LOCATION_KEY = StorageKey.forSectionAndKey(SECTION_GEOFENCE_AGENT, LAST_GEOLOCATION_KEY_NAME);
    private static final String ENCRYPTION_SECTION = "StEnc";
    private static final String CMD_INTERNAL = "cmd_internal";
    private static final String CMD_EXTERNAL = "cmd_external";
    private static final StorageKey ENCRYPTION_CMD_INTERNAL = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, CMD_INTERNAL);
    private static final StorageKey ENCRYPTION_CMD_EXTERNAL = StorageKey.forSectionAndKey(ENCRYPTION_SECTION, CMD_EXTERNAL);
    private static final StorageKey LAUNCHERS_KEY = StorageKey.forSectionAndKey("LockdownLocal", "Launchers");


    private final Logger logger;
    /**
     * Replaced on every onUpgrade call; the private steps assume it has been set before they run.
     */
    private SettingsStorage storage;

    @Inject
    public DbUpgradeHandler6to7(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Reads and writes go straight to the database the caller passes in, not through a helper
        // that has to be opened first.
        this.storage = new DatabaseSettingsStorage(new UpgradeDbHelper(db));

        upgradeStorageEncryptionSettingsStorage();
        upgradeGeofenceSettingsStorage();
        upgradeLockdownStorage();
        upgradeWifiSettingsStorage();
        upgradeDefinitionStorage();
        upgradeQuarantineStorage();
        upgradeScanStorage();

        logger.info("[DbUpgradeHandler6to7][onUpgrade] Completed all upgrades.");
    }

    private void upgradeStorageEncryptionSettingsStorage() {
        // A missing key falls back to the name of NONE, so an absent setting is written back as a
        // serialized NONE; a stored name that forName does not recognize leaves the value
        // untouched.
        final Optional<StorageEncryptionAction> oldInternal = StorageEncryptionAction.forName(this.storage.getValue(ENCRYPTION_CMD_INTERNAL).getString().or(StorageEncryptionAction.NONE.toString()));
        if (oldInternal.isPresent()) {
            this.storage.setValue(ENCRYPTION_CMD_INTERNAL, StorageValue.fromStorageValueSerializable(oldInternal.get()));
        }

        final Optional<StorageEncryptionAction> oldExternal = StorageEncryptionAction.forName(this.storage.getValue(ENCRYPTION_CMD_EXTERNAL).getString().or(StorageEncryptionAction.NONE.toString()));
        if (oldExternal.isPresent()) {
            this.storage.setValue(ENCRYPTION_CMD_EXTERNAL, StorageValue.fromStorageValueSerializable(oldExternal.get()));
        }

        logger.info("[DbUpgradeHandler6to7][upgradeStorageEncryptionSettingsStorage] Successfully upgraded.");
    }

    private void upgradeGeofenceSettingsStorage() {
        final String oldCoords = this.storage.getValue(LAST_LOCATION_KEY).getString().orNull();

        if (oldCoords != null) {
            final int semicolonIdx = oldCoords.indexOf(SEMICOLON_DELIMITER);
            final int commaIdx = oldCoords.indexOf(COMMA_DELIMITER);

            // Splits at whichever delimiter appears later, because indexOf returns -1 for an
            // absent one; "43.6,-79.4" splits at the comma at index 4 into 43.6 and -79.4, while
            // "1,5;2" splits at index 3 and fails to parse "1,5".
            final int delimiterIdx = (semicolonIdx > commaIdx) ? semicolonIdx : commaIdx;

            // With no delimiter at all, or no stored value, the old string stays as it is.
            if (delimiterIdx != -1) {
                try {
                    final double lat = Double.parseDouble(oldCoords.substring(0, delimiterIdx).trim());
                    final double lon = Double.parseDouble(oldCoords.substring(delimiterIdx + 1).trim());
                    final Geolocation latLon = new Geolocation(lat, lon);
                    this.storage.setValue(LAST_LOCATION_KEY, StorageValue.fromStorageValueSerializable(latLon));
                } catch (final NumberFormatException ex) {
                    logger.warn("[DbUpgradeHandler6to7][upgradeGeofenceSettingsStorage]" +
                            "Couldn't parse old location. No DB upgrade performed.", ex);
                }
            }
        }

        logger.info("[DbUpgradeHandler6to7][upgradeGeofenceSettingsStorage] Successfully upgraded.");
    }

    private void upgradeLockdownStorage() {
        // The key is always rewritten as a serialized string array, even when it was absent, built
        // from whatever tokens splitForValidTokens returns for the stored text or the empty
        // fallback.
        final List<String> oldValues = StringUtils.splitForValidTokens(this.storage.getValue(LAUNCHERS_KEY).getString().or(EMPTY), SEMICOLON_DELIMITER);
        final String[] valueArray = oldValues.toArray(new String[oldValues.size()]);

        this.storage.setValue(LAUNCHERS_KEY, StorageValue.fromStorageValueSerializable(valueArray));

        logger.info("[DbUpgradeHandler6to7][upgradeLockdownStorage] Successfully upgraded.");
    }

    private void upgradeWifiSettingsStorage() {
        final String savedSsidList = "WifiConfig.savedSSIDList";
        final String savedSSIDs = this.storage.getValue(StorageKey.fromString(savedSsidList)).getString().or(EMPTY);
        // Unlike the lockdown step, a missing or empty SSID list is left untouched; a non-empty
        // text that splits into no entries is stored as an empty string rather than as an array.
        if (!TextUtils.isEmpty(savedSSIDs)) {
            final List<String> oldSSIDList = StringUtils.split(savedSSIDs, SEPARATOR);
            if (oldSSIDList.isEmpty()) {
                this.storage.setValue(StorageKey.fromString(savedSsidList), StorageValue.fromString(EMPTY));
            } else {
                final String[] wifiSSIDArray = oldSSIDList.toArray(new String[oldSSIDList.size()]);
                this.storage.setValue(StorageKey.fromString(savedSsidList), StorageValue.fromStorageValueSerializable(wifiSSIDArray));
            }
        }

        logger.info("[DbUpgradeHandler6to7][upgradeWifiSettingsStorage] Successfully upgraded.");
    }

    private void upgradeDefinitionStorage() {
        final StorageKey lastDefinitionsUpdate = StorageKey.forSectionAndKey("Shield", "LastDefUpdate");
        // The old value is a long of epoch milliseconds; a missing key reads as 0, so the key is
        // always rewritten as a date, at the epoch origin in that case.
        final Date oldDate = new Date(this.storage.getValue(lastDefinitionsUpdate).getLong().or(0L));

        this.storage.setValue(lastDefinitionsUpdate, StorageValue.fromDate(oldDate));

        logger.info("[DbUpgradeHandler6to7][upgradeDefinitionStorage] Successfully upgraded.");
    }

    private void upgradeQuarantineStorage() {
        final StorageKey lastQuarantineUpdate = StorageKey.forSectionAndKey("Shield", "LastQuarClr");
        // Same conversion as the definitions step: the stored millisecond long becomes a date,
        // with 0 used when the key is missing.
        final Date oldDate = new Date(this.storage.getValue(lastQuarantineUpdate).getLong().or(0L));

        this.storage.setValue(lastQuarantineUpdate, StorageValue.fromDate(oldDate));

        logger.info("[DbUpgradeHandler6to7][upgradeQuarantineStorage] Successfully upgraded.");
    }

    private void upgradeScanStorage() {
        final StorageKey lastScan = StorageKey.forSectionAndKey("Shield", "LastScan");
        // Same conversion again for the last scan time, again written even when the key was
        // missing.
        final Date oldDate = new Date(this.storage.getValue(lastScan).getLong().or(0L));

        this.storage.setValue(lastScan, StorageValue.fromDate(oldDate));

        logger.info("[DbUpgradeHandler6to7][upgradeScanStorage] Successfully upgraded.");
    }

    /**
     * Gives DatabaseSettingsStorage the upgrade database without owning it: open and close do
     * nothing, so the storage cannot close the caller's database, the path is null and isUpgrade
     * reports false.
     */
    private static final class UpgradeDbHelper implements DatabaseHelper {
        private final SQLiteDatabase db;

        private UpgradeDbHelper(final SQLiteDatabase db) {
            this.db = db;
        }

        @Override
        public SQLiteDatabase getDatabase() {
            return this.db;
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            // The readable and writable handles are the same database object passed to the
            // constructor.
            return this.getDatabase();
        }

        @Override
        public String getDatabasePath() {
            return null;
        }

        @Override
        public boolean isUpgrade() {
            return false;
        }
    }
}
