/*
 * Snapshot loaded from storage: it can be updated like its parent, but its total is the stored
 * entry 0, or zero if absent.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import org.jetbrains.annotations.NotNull;

public class TrafficStorageSnapshot extends TrafficDiffSnapshot {

    public TrafficStorageSnapshot(int size) {
        super(size);
    }

    @NotNull
    @Override
    public ValRxTx getTotal() {
        ValRxTx val = getResults().get(0);
        if (val == null) val = TrafficSnapshotConst.ZERO_VAL;
        return val;
    }

}
