/*
 * Reports the device's dropped-call count from DeviceInventory as an int value written by
 * DataCollectionUtils.serializeTimeAndInt. Cleanup resets the device call counters.
 */
package net.quaritor.mobicontrol.datacollection;

import android.app.enterprise.DeviceInventory;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.item.DataCollectionUtils;

/**
 * DroppedCallCollector which returns number of dropped calls as {@link
 * CollectedItemType#COLLECTION_TYPE_INT}<p>
 */
public class DroppedCallCollector extends BaseCollector {
    public static final int ID = -30;

    private final DeviceInventory deviceInventory;

    @Inject
    public DroppedCallCollector(final DeviceInventory deviceInventory) {
        this.deviceInventory = deviceInventory;
    }

    @Override
    public void cleanup() {
        super.cleanup();

        // Runs the inherited no-op cleanup first, then resets the call counters held by
        // DeviceInventory.
        deviceInventory.resetCallsCount();
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        final int droppedCalls = deviceInventory.getDroppedCallsCount();

        final SotiDataBuffer data = new SotiDataBuffer();
        DataCollectionUtils.serializeTimeAndInt(droppedCalls, data);

        // The type is always COLLECTION_TYPE_INT, matching the single int value written into the
        // buffer.
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_INT, data);
    }
}
