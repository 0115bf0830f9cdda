/*
 * Adds the device name held in ConnectionSettings under "DeviceName", for full snapshots only.
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * {@link SnapshotItem} used to add device name to snapshot.
 */
public class DeviceName implements SnapshotItem {
    public static final String NAME = "DeviceName";

    private final ConnectionSettings storage;

    @Inject
    public DeviceName(ConnectionSettings storage) {
        this.storage = storage;
    }


    @Override
    public void add(KeyValueString items) {
        // An absent name becomes null through orNull, and isEmpty treats null and "" alike, so in
        // either case no DeviceName key is added.
        String deviceName = storage.getDeviceName().orNull();
        if (!TextUtils.isEmpty(deviceName)) {
            items.addString(NAME, deviceName);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
