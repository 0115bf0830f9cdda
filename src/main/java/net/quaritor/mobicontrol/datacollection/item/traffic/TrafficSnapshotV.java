/*
 * Base for snapshots: a HashMap from application id to rx/tx values, read through at, which
 * answers ZERO_VAL for absent ids, and a total that each subclass defines.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class TrafficSnapshotV {
    private final Map<Integer, ValRxTx> results;

    protected TrafficSnapshotV(int size) {
        results = new HashMap<>(size);
    }

    @NotNull
    protected ValRxTx at(int app) {
        ValRxTx val = results.get(app);
        if (val == null) val = TrafficSnapshotConst.ZERO_VAL;
        return val;
    }

    @NotNull
    protected Map<Integer, ValRxTx> getResults() {
        return results;
    }

    @NotNull
    public abstract ValRxTx getTotal();
}
