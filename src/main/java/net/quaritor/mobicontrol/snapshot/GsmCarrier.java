/*
 * Adds the carrier name from TelephonyInfo under "Carrier", in full snapshots only.
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Retrieves the phone carrier from the GSM network.
 */
public class GsmCarrier implements SnapshotItem {

    public static final String NAME = "Carrier";

    private final TelephonyInfo telephonyInfo;

    @Inject
    public GsmCarrier(TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public void add(KeyValueString items) {
        String value = telephonyInfo.getCarrier();
        // Unlike items that skip empty values, this one always writes the key: a null or empty
        // carrier becomes "", so Carrier is present even when TelephonyInfo reports none.
        if (TextUtils.isEmpty(value)) {
            items.addString(NAME, "");
        } else {
            items.addString(NAME, value);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
