package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Free RAM of the device, in bytes.
 */
public class RamFree implements SnapshotItem {

    public static final String NAME = "FreeMem";

    private final MemoryInfo memoryInfo;

    @Inject
    public RamFree(final MemoryInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addLong(NAME, memoryInfo.getRamFree());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
