package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * add the SD Storage Free to the device information.
 *
 */
public class SDStorageFree implements SnapshotItem {

    public static final String NAME = "FreeSD";

    private final MemoryInfo memoryInfo;

    /**
     * Instantiates a new SD free storage.
     *
     * @param memoryInfo the memory information
     */
    @Inject
    public SDStorageFree(final MemoryInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }

    @Override
    public void add(final KeyValueString items) throws SnapshotItemException {
        long value = memoryInfo.getSDStorageFree();
        // The key literal equals NAME ("FreeSD"); keep the two in step. The value is written as a
        // long.
        items.addLong("FreeSD", value);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
