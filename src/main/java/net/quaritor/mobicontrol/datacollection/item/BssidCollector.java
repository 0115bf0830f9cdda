package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.BaseCollector;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.network.NetworkInfo;

/**
 * <p>The Collector returns the basic service set identification (BSSID) of the device.
 * <p>Unique ID of the collector - <code>-13</code>
 */

public class BssidCollector extends BaseCollector {
    /**
     * The bssid collector item id.
     */
    public static final int ID = -13;

    private final NetworkInfo networkInfo;

    /**
     * Instantiates a new Bssid collector.
     *
     * @param networkInfo the network info
     */
    @Inject
    public BssidCollector(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    /**
     * Reports the Wi-Fi BSSID as a timestamped string. The item type below must stay STRING to
     * match the serializer used.
     */
    @Override
    public CollectedData getCollectedData() throws CollectorException {
        final String bssid = networkInfo.getWiFiBssid();
        final SotiDataBuffer data = new SotiDataBuffer();
        DataCollectionUtils.serializeTimeAndString(bssid, data);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_STRING, data);
    }
}
