/*
 * An immutable pair of received and sent byte counts, so one instance such as ZERO_VAL can be
 * shared; toString gives "(10,2)" for rx 10, tx 2.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

public class ValRxTx {
    private final long rxVal;
    private final long txVal;

    ValRxTx(long rx, long tx) {
        rxVal = rx;
        txVal = tx;
    }

    public long rx() {
        return rxVal;
    }

    public long tx() {
        return txVal;
    }

    @Override
    public String toString() {
        return "(" + rxVal + "," + txVal + ")";
    }

}
