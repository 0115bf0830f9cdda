/*
 * Reports the device inventory's count of successful calls as a timestamped integer item with id
 * -31, and resets the inventory's call counts when the item is removed.
 */
package net.quaritor.mobicontrol.datacollection;

import android.app.enterprise.DeviceInventory;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.item.DataCollectionUtils;

/**
 * Success call collector.
 */
public class SuccessCallCollector extends BaseCollector {
    /** unique ID of the "Success Calls" collector */
    public static final int ID = -31;

    private final DeviceInventory deviceInventory;

    /**
     * Creates the instance of {@link SuccessCallCollector}.
     *
     * @param deviceInventory initialized device inventory extension
     */
    @Inject
    public SuccessCallCollector(final DeviceInventory deviceInventory) {
        this.deviceInventory = deviceInventory;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // MissedCallCollector's cleanup makes the same resetCallsCount call, so removing either
        // item resets through the same DeviceInventory method.
        deviceInventory.resetCallsCount();
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        // The raw count is serialized as read; no difference from an earlier reading is taken
        // here.
        final int count = deviceInventory.getSuccessCallsCount();

        final SotiDataBuffer data = new SotiDataBuffer();
        DataCollectionUtils.serializeTimeAndInt(count, data);

        return new CollectedData(CollectedItemType.COLLECTION_TYPE_INT, data);
    }
}
