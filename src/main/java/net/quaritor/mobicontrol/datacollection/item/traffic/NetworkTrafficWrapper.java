/*
 * Reads per-uid and device-wide byte counters from TrafficStats and clamps negative results to
 * zero. WiFi totals are derived as all traffic minus mobile traffic.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import android.net.TrafficStats;

/**
 * Wrapper for the <code>TrafficStats</code> class which is part of the
 * android sdk.
 */
public class NetworkTrafficWrapper {

    public long getUidRxBytes(final int appUid) {
        return wrap(TrafficStats.getUidRxBytes(appUid));
    }

    public long getUidTxBytes(final int appUid) {
        return wrap(TrafficStats.getUidTxBytes(appUid));
    }

    public long getMobileRxTotal() {
        return wrap(TrafficStats.getMobileRxBytes());
    }

    public long getMobileTxTotal() {
        return wrap(TrafficStats.getMobileTxBytes());
    }

    public long getWifiRxTotal() {
        // Example: total 900 and mobile 300 give 600. If the total is unsupported (-1), the
        // negative difference is clamped to 0.
        return wrap(TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes());
    }

    public long getWiFiTxTotal() {
        return wrap(TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes());
    }

    private long wrap(final long data) {
        if (data < 0) {
            return 0;
        } else {
            return data;
        }
    }


}
