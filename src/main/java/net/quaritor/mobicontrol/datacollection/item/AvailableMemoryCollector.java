package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.BaseCollector;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.hardware.MemoryInfo;

/**
 * <p>The Collector returns the amount of available RAM memory on the device.
 * <p>Unique ID of the collector - -3
 */

public class AvailableMemoryCollector extends BaseCollector {
    /**
     * The available memory collector item id.
     */
    public static final int ID = -3;

    private final MemoryInfo memoryInfo;

    @Inject
    public AvailableMemoryCollector(MemoryInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }

    /**
     * Reports free RAM as a timestamped item. This collector calls refresh() before reading
     * the value.
     */
    @Override
    public CollectedData getCollectedData() throws CollectorException {
        memoryInfo.refresh();
        final long amount = memoryInfo.getRamFree();
        final SotiDataBuffer data = new SotiDataBuffer();
        // The long is narrowed with a plain cast to fit the INT item type returned below.
        DataCollectionUtils.serializeTimeAndInt((int) amount, data);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_INT, data);
    }
}
