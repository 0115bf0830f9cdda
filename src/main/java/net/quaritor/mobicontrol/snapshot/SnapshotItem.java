package net.quaritor.mobicontrol.snapshot;

import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * One item of the device info (snapshot) sent to the server.
 */
public interface SnapshotItem {
    /**
     * Adds this item's values to the snapshot.
     */
    void add(KeyValueString items) throws SnapshotItemException;

    /**
     * Whether the item is sent with every partial snapshot, not only when it changes.
     */
    boolean isNeededForPartialSnapshot();
}
