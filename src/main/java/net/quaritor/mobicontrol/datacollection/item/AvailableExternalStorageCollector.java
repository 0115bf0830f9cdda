/*
 * Reports free external storage, in bytes, as a timestamped 64-bit item with id -22, refreshing
 * the memory snapshot before each read.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.BaseCollector;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.hardware.MemoryInfo;

/**
 * The type Available external storage collector.
 */
public class AvailableExternalStorageCollector extends BaseCollector {
    /**
     * Free external storage of the device, in bytes
     */
    public static final int ID = -22;

    private final MemoryInfo memoryInfo;

    @Inject
    public AvailableExternalStorageCollector(MemoryInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        // Refresh comes first so the value read below reflects the current state rather than the
        // previous snapshot.
        memoryInfo.refresh();
        final long value = memoryInfo.getExternalStorageFree();

        final SotiDataBuffer data = new SotiDataBuffer();
        // The long is written whole and tagged BIGINT, unlike AvailableMemoryCollector, which
        // casts its value to int; the tag below must stay paired with this serializer.
        DataCollectionUtils.serializeTimeAndLong(value, data);

        return new CollectedData(CollectedItemType.COLLECTION_TYPE_BIGINT, data);

    }
}
