package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Total internal storage, in bytes.
 */
public class InternalStorageTotal implements SnapshotItem {

    public static final String NAME = "TotalSpace";

    private final MemoryInfo memoryInfo;

    @Inject
    public InternalStorageTotal(final MemoryInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addLong(NAME, memoryInfo.getInternalStorageTotal());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
