package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Free external storage, in bytes.
 */
public class ExternalStorageFree implements SnapshotItem {

    public static final String NAME = "FreeExternal";

    private final MemoryInfo memoryInfo;

    @Inject
    public ExternalStorageFree(final MemoryInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addLong(NAME, memoryInfo.getExternalStorageFree());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
