package net.quaritor.mobicontrol.datacollection.item.traffic;

import java.util.Set;

/**
 * Turns successive traffic snapshots into per-application differences. The last snapshot is
 * persisted, so a new instance starts from the stored baseline.
 */
abstract class SnapshotDiffBase {
    private final TrafficDiffSnapshot diffSnapshot = new TrafficDiffSnapshot(TrafficSnapshotConst.DEFAULT_SIZE);
    private final String storageName;
    private final TrafficSnapshotStorage storage;
    private TrafficSnapshotV curr;
    private TrafficSnapshotV prev;

    protected SnapshotDiffBase(String storageName, TrafficSnapshotStorage storage) {
        this.storageName = storageName;
        this.storage = storage;
    }

    public TrafficSnapshotV calculateDifference(Set<Integer> appIds) {
        curr = getSnapshot();

        // The stored baseline is read only while prev is null. After that, prev is the snapshot of
        // the previous call. If nothing is stored, this call only records a baseline and returns
        // the diff unchanged.
        if (prev == null) {
            prev = storage.loadSnapshot(storageName);
        }

        if (prev != null) {
            for (int app : appIds) {
                // Entry 0 holds totals rather than an application, so only
                // compensateSizeDifference fills it.
                if (app == 0) continue;
                ValRxTx valCurr = curr.at(app);
                ValRxTx valPrev = prev.at(app);
                diffSnapshot.update(app, diff(valCurr.rx(), valPrev.rx()), diff(valCurr.tx(), valPrev.tx()));
            }
            compensateSizeDifference();
        }

        storage.saveSnapshot(storageName, curr);
        prev = curr;
        return diffSnapshot;
    }

    // Compares the sum of the per-application differences with the difference between the
    // snapshot totals. If the totals grew more than the applications account for, the
    // remainder is stored under entry 0.
    private void compensateSizeDifference() {
        ValRxTx valDiff = diffSnapshot.getTotal();
        final long totalRxVal = valDiff.rx();
        final long totalTxVal = valDiff.tx();

        ValRxTx vCurr = curr.getTotal();
        ValRxTx vPrev = prev.getTotal();
        final long totalSnapRxVal = diff(vCurr.rx(), vPrev.rx());
        final long totalSnapTxVal = diff(vCurr.tx(), vPrev.tx());

        // Example: applications account for rx 30 and tx 10 (40), but totals grew rx 50 and tx 20
        // (70), so entry 0 becomes (20, 10).
        if ((totalRxVal + totalTxVal) < (totalSnapRxVal + totalSnapTxVal)) {
            diffSnapshot.update(0, diff(totalSnapRxVal, totalRxVal), diff(totalSnapTxVal, totalTxVal));
        }
    }

    /**
     * The result is never negative: diff(50, 30) is 20, but when the new value is lower the
     * counter has restarted and the new value is returned, so diff(30, 50) is 30.
     */
    private long diff(long newVal, long prevVal) {
        return (newVal >= prevVal) ? newVal - prevVal : newVal;
    }

    public TrafficSnapshotV getDifference() {
        return diffSnapshot;
    }

    /**
     * Until this is called, entries stay across calls, so an application missing from a later set
     * keeps its old difference.
     */
    public void reset() {
        diffSnapshot.clear();
    }

    /**
     * Makes the current counters the baseline, so the next difference counts from now.
     */
    public void refresh() {
        prev = getSnapshot();
        storage.saveSnapshot(storageName, prev);
    }

    protected abstract TrafficSnapshotV getSnapshot();
}
