/*
 * Captures byte counts when constructed: each application id gets its received and sent bytes from
 * the traffic wrapper, and the Wi-Fi totals go under entry 0, which getTotal returns, or zero if
 * absent.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class TrafficWiFiSnapshot extends TrafficSnapshotV {

    public TrafficWiFiSnapshot(Set<Integer> appIds, NetworkTrafficWrapper networkTrafficWrapper) {
        super(appIds.size());

        Map<Integer, ValRxTx> results = getResults();

        for (int appId : appIds) {
            results.put(appId, new ValRxTx(networkTrafficWrapper.getUidRxBytes(appId), networkTrafficWrapper.getUidTxBytes(appId)));
        }
        // Written after the loop, so this total replaces any per-application value stored for id
        // 0.
        results.put(0, new ValRxTx(networkTrafficWrapper.getWifiRxTotal(), networkTrafficWrapper.getWiFiTxTotal()));
    }

    @NotNull
    @Override
    public ValRxTx getTotal() {
        ValRxTx results = getResults().get(0);
        if (results == null) results = TrafficSnapshotConst.ZERO_VAL;
        return results;
    }
}
