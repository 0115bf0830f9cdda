package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.BaseCollector;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.hardware.TelephonyInfo;

/**
 * <p>The Collector returns cellular signal strength.
 * <p>Unique ID of the item - <code>-11</code>
 */

public class CellularSignalCollector extends BaseCollector {
    /**
     * The cellular signal collector item id.
     */
    public static final int ID = -11;

    private final TelephonyInfo telephonyInfo;

    /**
     * Instantiates a new Cellular signal collector.
     *
     * @param telephonyInfo telephony service wrapper
     */
    @Inject
    public CellularSignalCollector(TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    /**
     * Reports the signal strength exactly as TelephonyInfo returns it, with no range check, as a
     * timestamped INT item.
     */
    @Override
    public CollectedData getCollectedData() throws CollectorException {
        final int strength = telephonyInfo.getSignalStrength();

        final SotiDataBuffer data = new SotiDataBuffer();
        DataCollectionUtils.serializeTimeAndInt(strength, data);

        // The item type must stay INT to match serializeTimeAndInt above.
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_INT, data);
    }
}
