/*
 * Adds the phone number from TelephonyInfo under "PhoneNumber", in partial snapshots as well as
 * full ones.
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Retrieves the phone number from the GSM network.
 */
public class GsmPhoneNumber implements SnapshotItem {

    public static final String NAME = "PhoneNumber";


    private final TelephonyInfo telephonyInfo;

    @Inject
    public GsmPhoneNumber(TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }


    @Override
    public void add(KeyValueString items) {
        String value = telephonyInfo.getPhoneNumber();
        // A null or empty number is replaced with "", so trim below cannot fail on null and the
        // key is always written. For example, " 123 " is stored as "123".
        if (TextUtils.isEmpty(value)) value = "";
        items.addString(NAME, value.trim());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
