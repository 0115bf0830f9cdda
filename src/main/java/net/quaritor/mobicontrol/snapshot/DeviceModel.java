/*
 * Adds the device model from OsVersion under "Model" with no emptiness check and no injected
 * dependencies; the item is omitted from partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.OsVersion;

/**
 * {@link SnapshotItem} used to add device model to snapshot.
 */
public class DeviceModel implements SnapshotItem {

    public static final String NAME = "Model";

    @Override
    public void add(KeyValueString items) {
        items.addString(NAME, OsVersion.getModel());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

}
