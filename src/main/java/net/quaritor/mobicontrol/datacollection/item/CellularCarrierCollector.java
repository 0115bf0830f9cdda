package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.BaseCollector;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.hardware.TelephonyInfo;

/**
 * <p>The Collector returns cellular carrier name.
 * <p>Unique ID of the item - <code>-10</code>
 */

public class CellularCarrierCollector extends BaseCollector {
    /**
     * The cellular carrier collector item id.
     */
    public static final int ID = -10;

    private final TelephonyInfo telephonyInfo;

    /**
     * Instantiates a new Cellular carrier collector.
     *
     * @param telephonyInfo telephony service wrapper
     */
    @Inject
    public CellularCarrierCollector(TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        final SotiDataBuffer data = new SotiDataBuffer();

        String carrierName = telephonyInfo.getCarrier();
        // A null carrier is replaced by an empty string, so a string is always serialized.
        if (carrierName == null) {
            carrierName = "";
        }

        DataCollectionUtils.serializeTimeAndString(carrierName, data);

        // The item type must stay STRING to match serializeTimeAndString above.
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_STRING, data);
    }
}
