/*
 * A mutable map of per-application rx/tx values, overwritten one id at a time by update, whose
 * total is the sum over every entry except 0.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

class TrafficDiffSnapshot extends TrafficSnapshotV {

    public TrafficDiffSnapshot(int size) {
        super(size);
    }

    @NotNull
    @Override
    public ValRxTx getTotal() {
        long rx = 0;
        long tx = 0;

        Map<Integer, ValRxTx> results = getResults();

        for (Map.Entry<Integer, ValRxTx> entry : results.entrySet()) {
            // Entry 0 is skipped so the total counts only per-application values; entries 5 →
            // (10,2) and 0 → (4,1) give a total of (10,2).
            if (entry.getKey() != 0) {
                ValRxTx val = entry.getValue();
                rx += val.rx();
                tx += val.tx();
            }
        }
        return new ValRxTx(rx, tx);
    }

    public void update(int id, long rx, long tx) {
        Map<Integer, ValRxTx> results = getResults();
        results.put(id, new ValRxTx(rx, tx));
    }

    public void clear() {
        getResults().clear();
    }
}
