/*
 * Builds the nested "Info" snapshot entry. add collects the method id, each non-empty entry of the
 * "Comm" and "Info" settings sections, the enrollment id, the OS incremental build, the site name,
 * the agent UUID, the custom data id and the time sync id into one KeyValueString. It then stores
 * that as a piped string under "Info". Values come from SettingsStorage and ConnectionSettings,
 * and the item is also sent in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import android.os.Build;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.platform.MethodId;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Device specific information used during snapshot serialization.
 */
public class DeviceSpecInfo implements SnapshotItem {

    public static final String NAME = "Info";

    public static final String UUID_NAME = "UUID";

    public static final String SITE_NAME = "SiteName";

    public static final String BUILD_VERSION = "BuildVersion";

    /**
     * Key of the time sync id within the "Info" settings section.
     */
    public static final StorageKey TIME_SYNC_ID = StorageKey.forSectionAndKey(NAME, "TimeSyncID");

    public static final String METHOD_ID = "Method";

    public static final String CUSTOM_DATA_KEY = "CustID";

    private static final String ENROLLMENT_ID_KEY = "EnrollmentID";

    private final SettingsStorage storage;
    private final int methodId;

    private ConnectionSettings connectionSettings;

    @Inject
    DeviceSpecInfo(SettingsStorage storage, @MethodId int methodId,
                    ConnectionSettings connectionSettings) {
        this.storage = storage;
        this.methodId = methodId;
        this.connectionSettings = connectionSettings;
    }


    private static void addOsBuildVersion(KeyValueString info) {
        info.addString(BUILD_VERSION, Build.VERSION.INCREMENTAL);
    }

    @Override
    public void add(KeyValueString items) {
        // All fields are gathered in a separate KeyValueString, so they end up as one piped value
        // under the "Info" key of items rather than as top-level entries.
        KeyValueString info = new KeyValueString();
        addMethodId(info);
        addSection(info, "Comm");
        addSection(info, "Info");
        addEnrollmentId(info);
        addOsBuildVersion(info);
        addSiteName(info);
        addUuid(info);
        addCustomData(info);
        addTimeSyncId(info);
        items.addString(NAME, info.asPipedString());
    }

    private void addTimeSyncId(KeyValueString info) {
        String id = storage.getValue(TIME_SYNC_ID).getString().or("");
        if (!TextUtils.isEmpty(id)) {
            info.addString("TimeSyncID", id);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    private void addCustomData(KeyValueString info) {
        // The custom data id is read from the "Info" section. A missing value becomes "", and
        // unlike the other optional fields it is still written.
        StorageValue value = storage.getValue(StorageKey.forSectionAndKey(NAME, CUSTOM_DATA_KEY));
        String customDataGuid = value.getString().or("");
        info.addString(CUSTOM_DATA_KEY, customDataGuid);
    }

    private void addUuid(KeyValueString info) {
        // The agent unique id is written as returned, with no emptiness check.
        info.addString(UUID_NAME, connectionSettings.getAgentUniqueId());
    }

    private void addEnrollmentId(KeyValueString info) {
        String enrollment = connectionSettings.getEnrollmentId().orNull();
        if (!TextUtils.isEmpty(enrollment)) {
            info.addString(ENROLLMENT_ID_KEY, enrollment);
        }
    }

    private void addMethodId(KeyValueString info) {
        // A methodId of 3, for example, is written as "3" under "Method".
        info.addString(METHOD_ID, String.valueOf(methodId));
    }

    private void addSiteName(KeyValueString info) {
        String siteName = connectionSettings.getSiteName().orNull();
        if (!TextUtils.isEmpty(siteName)) {
            info.addString(SITE_NAME, siteName);
        }
    }

    /**
     * Copies each key of the named settings section whose value is present and non-empty, keeping
     * the storage key names. Absent values fall back to "" and are therefore skipped.
     */
    private void addSection(KeyValueString result, String sectionName) {
        SettingsStorageSection infoSection = storage.getSection(sectionName);
        for (String key : infoSection.keySet()) {
            String value = infoSection.get(key).getString().or("");
            if (!TextUtils.isEmpty(value)) {
                result.addString(key, value);
            }
        }
    }

}
