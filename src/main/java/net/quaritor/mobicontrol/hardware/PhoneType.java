/*
 * Wraps the TelephonyManager phone type codes for GSM, CDMA and none as an enum, and converts a
 * raw code back through a lookup map built once from values().
 */
package net.quaritor.mobicontrol.hardware;

import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

public enum PhoneType {
    GSM(TelephonyManager.PHONE_TYPE_GSM),
    CDMA(TelephonyManager.PHONE_TYPE_CDMA),
    NONE(TelephonyManager.PHONE_TYPE_NONE);

    private static final Map<Integer, PhoneType> PHONE_TYPE_MAP = new HashMap<Integer, PhoneType>();

    static {
        for (final PhoneType phoneType : PhoneType.values()) {
            PHONE_TYPE_MAP.put(phoneType.asInteger(), phoneType);
        }
    }

    private final int phoneTypeCode;

    PhoneType(final int telCode) {
        phoneTypeCode = telCode;
    }

    public int asInteger() {
        return phoneTypeCode;
    }

    public static PhoneType fromInteger(Integer phoneType) {
        // Any code without a constant here, and a null argument, map to NONE instead of failing.
        return PHONE_TYPE_MAP.containsKey(phoneType) ? PHONE_TYPE_MAP.get(phoneType) : PhoneType.NONE;
    }
}
