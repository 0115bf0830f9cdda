/*
 * Adds the signal strength reported by TelephonyInfo as an integer under "CellSignal"; the item is
 * part of full snapshots only.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Retrieves the signal strength from the GSM network.
 */
public class GsmCellSignal implements SnapshotItem {

    public static final String NAME = "CellSignal";

    private final TelephonyInfo telephonyInfo;

    @Inject
    public GsmCellSignal(TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public void add(KeyValueString items) {
        int value = telephonyInfo.getSignalStrength();
        // Whatever value TelephonyInfo returns, zero or negative included, is written unchanged.
        items.addInt(NAME, value);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
