/*
 * Wi-Fi variant of the snapshot differ: each getSnapshot call reads fresh counters for the fixed
 * application set through the wrapper, and the previous snapshot is kept under WIFI_STORAGE_NAME.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import java.util.Set;

class WiFiSnapshotDiff extends SnapshotDiffBase {
    private final Set<Integer> appIds;
    private final NetworkTrafficWrapper networkTrafficWrapper;

    WiFiSnapshotDiff(Set<Integer> appIds, final NetworkTrafficWrapper networkTrafficWrapper, TrafficSnapshotStorage trafficSnapshotStorage) {
        super(TrafficSnapshotConst.WIFI_STORAGE_NAME, trafficSnapshotStorage);
        this.appIds = appIds;
        this.networkTrafficWrapper = networkTrafficWrapper;
    }

    @Override
    protected TrafficSnapshotV getSnapshot() {
        return new TrafficWiFiSnapshot(appIds, networkTrafficWrapper);
    }
}
