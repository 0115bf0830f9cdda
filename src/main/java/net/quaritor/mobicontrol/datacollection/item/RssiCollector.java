/*
 * Reads the current WiFi signal strength from NetworkInfo on each collection and returns it as a
 * timestamped integer record in a new buffer.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.BaseCollector;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.network.NetworkInfo;

/**
 * Collector for WiFi RSSI.
 */
public class RssiCollector extends BaseCollector {
    public static final int ID = -8;

    private final NetworkInfo networkInfo;

    @Inject
    public RssiCollector(final NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        final SotiDataBuffer data = new SotiDataBuffer();
        // serializeTimeAndInt writes the timestamp and the value together, so the result is tagged
        // as an INT collection to match.
        DataCollectionUtils.serializeTimeAndInt(networkInfo.getWiFiRssi(), data);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_INT, data);
    }
}
