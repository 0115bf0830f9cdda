package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Phone type of the device (none, GSM or CDMA).
 */
public class SnapshotType implements SnapshotItem {

    public static final String NAME = "Type";

    private final TelephonyInfo telephonyInfo;

    @Inject
    public SnapshotType(final TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public void add(final KeyValueString items) {
        items.addInt(NAME, telephonyInfo.getPhoneType().asInteger());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
