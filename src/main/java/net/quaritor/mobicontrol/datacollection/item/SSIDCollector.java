/*
 * Reads the SSID of the connected WiFi network on each collection and returns it as a timestamped
 * string record. An empty string is substituted when NetworkInfo reports none.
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
 *
 * Collector for the SSID of the connected WiFi network (empty if there is none).
 *
 */
public class SSIDCollector extends BaseCollector {
	public static final int ID = -7;

	private final NetworkInfo networkInfo;

    @Inject
    public SSIDCollector(final NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }


	@Override
    public CollectedData getCollectedData() throws CollectorException {
        String ssid = networkInfo.getWiFiSsid();
        final SotiDataBuffer data = new SotiDataBuffer();
        // A null SSID becomes an empty string before serialization, so the record still carries a
        // string and a reader sees "no network" as an empty value.
        if (ssid == null) {
            ssid = "";
        }
        DataCollectionUtils.serializeTimeAndString(ssid, data);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_STRING, data);
	}


}
