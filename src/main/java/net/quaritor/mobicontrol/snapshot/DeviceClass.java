/*
 * Adds the device class from ConnectionSettings to snapshots under "Class"; it is included in
 * partial snapshots too.
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Retrieves device class.
 */
public class DeviceClass implements SnapshotItem {

    public static final String NAME = "Class";

    private final ConnectionSettings connectionSettings;

    @Inject
    public DeviceClass(ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    @Override
    public void add(KeyValueString items) {
        // orNull turns an absent optional into null, so the single isEmpty check below drops both
        // absent and empty classes and leaves the key out of the snapshot.
        String deviceClass = connectionSettings.getDeviceClass().orNull();
        if (!TextUtils.isEmpty(deviceClass)) {
            items.addString(NAME, deviceClass);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

}
