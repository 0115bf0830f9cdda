/*
 * Reports the current battery level as a timestamped single-byte item with id -1. The collection
 * fails when no battery reading is available.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.BaseCollector;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.hardware.BatteryData;
import net.quaritor.mobicontrol.hardware.BatteryInfo;

/**
 * <p>The Collector returns the battery level.
 * <p>Unique ID of the collector - <code>-1</code>
 */

public class BatteryCollector extends BaseCollector {
    /**
     * The battery collector item id.
     */
    public static final int ID = -1;

    private final BatteryInfo batteryInfo;

    /**
     * Instantiates a new Battery collector.
     *
     * @param batteryInfo Battery info component
     */
    @Inject
    public BatteryCollector(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        final Optional<BatteryData> optionalBattery = batteryInfo.getInfo();
        // An absent reading throws CollectorException instead of returning empty data, so
        // ScheduleCollectionListener logs a warning and saves nothing for that firing.
        if (!optionalBattery.isPresent()) {
            throw new CollectorException("No battery data is available.");
        }
        final SotiDataBuffer data = new SotiDataBuffer();
        // The level goes through the byte serializer, so the type tag on the next line must stay
        // BYTE to match.
        DataCollectionUtils.serializeTimeAndByte(optionalBattery.get().getLevel(), data);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_BYTE, data);
    }
}
