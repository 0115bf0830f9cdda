package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Total RAM of the device, in bytes.
 */
public class RamTotal implements SnapshotItem {

    public static final String NAME = "TotalMem";

    private final MemoryInfo memoryInfo;

    @Inject
    public RamTotal(final MemoryInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addLong(NAME, memoryInfo.getRamTotal());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
