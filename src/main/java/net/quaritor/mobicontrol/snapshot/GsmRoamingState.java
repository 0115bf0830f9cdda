package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Whether the phone is roaming.
 */
public class GsmRoamingState implements SnapshotItem {

    public static final String NAME = "InRoaming";

    private final TelephonyInfo telephonyInfo;

    @Inject
    public GsmRoamingState(final TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addBoolean(NAME, telephonyInfo.isInRoaming());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
