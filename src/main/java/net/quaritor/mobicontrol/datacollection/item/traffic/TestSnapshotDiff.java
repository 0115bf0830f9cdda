/*
 * Produces snapshots filled with random counts, each rx and tx below 1000, for every configured
 * application id, so the inherited difference calculation can run without real counters.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import java.util.Random;
import java.util.Set;

public class TestSnapshotDiff extends SnapshotDiffBase {
    private static final int MAX_COUNT = 1000;
    private final Set<Integer> appIds;

    protected TestSnapshotDiff(Set<Integer> appIds, TrafficSnapshotStorage storage, String storageName) {
        super(storageName, storage);
        this.appIds = appIds;
    }

    @Override
    protected TrafficSnapshotV getSnapshot() {
        // Only the configured ids are written, so unless 0 is among them getTotal reports zero.
        TrafficStorageSnapshot t = new TrafficStorageSnapshot(appIds.size());
        Random rnd = new Random();
        for (int appId : appIds) {
            t.update(appId, rnd.nextInt(MAX_COUNT), rnd.nextInt(MAX_COUNT));
        }
        return t;
    }
}
