package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Total external storage, in bytes.
 */
public class ExternalStorageTotal implements SnapshotItem {

    public static final String NAME = "TotalExternal";

    private final MemoryInfo memoryInfo;

    @Inject
    public ExternalStorageTotal(final MemoryInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addLong(NAME, memoryInfo.getExternalStorageTotal());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
