package net.quaritor.mobicontrol.datacollection.item.traffic;

import java.io.IOException;
import java.util.Set;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Callback interface which the NetworkTrafficProcessMonitor can call back to
 * serialize the collected data.
 */
public interface NetworkTrafficProcessMonitorCallback {

    /**
     * Serialize the app records.
     *
     * @param appIds  collected application information.
     * @param snapshot total difference record for the applications
     * @param type     interface type
     * @return Serialized data container
     */
     SotiDataBuffer serializeCollectedData(final Set<Integer> appIds, final TrafficSnapshotV snapshot,
                                          final NetworkInterfaceType type) throws IOException;
}
