/*
 * Snapshot-diff variant for cellular traffic. The base class handles diffing and storage under the
 * given name, while this class supplies snapshots over the shared uid set.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import java.util.Set;

/**
 * Handling the difference between two traffic snapshots of cellular network.
 */
class CellularSnapshotDiff extends SnapshotDiffBase {

    private final Set<Integer> appIds;
    private final NetworkTrafficWrapper networkTrafficWrapper;

    CellularSnapshotDiff(final Set<Integer> appIds, final NetworkTrafficWrapper networkTrafficWrapper,
                         final TrafficSnapshotStorage storage, final String storageName) {
        super(storageName, storage);

        this.appIds = appIds;
        this.networkTrafficWrapper = networkTrafficWrapper;
    }

    @Override
    protected TrafficSnapshotV getSnapshot() {
        return new TrafficCellularSnapshot(appIds, networkTrafficWrapper);

    }
}
