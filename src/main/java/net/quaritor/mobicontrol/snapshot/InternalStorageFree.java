package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Free internal storage, in bytes.
 */
public class InternalStorageFree implements SnapshotItem {

    public static final String NAME = "FreeSpace";

    private final MemoryInfo memoryInfo;

    @Inject
    public InternalStorageFree(final MemoryInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addLong(NAME, memoryInfo.getInternalStorageFree());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
