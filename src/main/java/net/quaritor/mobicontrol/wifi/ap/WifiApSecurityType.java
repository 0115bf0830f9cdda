/*
 * Hotspot security types, with the integer codes that WifiApStorage reads back through fromType.
 */
package net.quaritor.mobicontrol.wifi.ap;

/**
 * Definition class for Wi-Fi access point security type.
 *
 */
public enum WifiApSecurityType {
    NoSecurity(0),

    WpaPsk(1),

    Wpa2Psk(2);

    private final int value;

    WifiApSecurityType(final int securityType) {
        this.value = securityType;
    }

    public int getValue() {
        return value;
    }

    public static WifiApSecurityType fromType(final int number) {
        for (final WifiApSecurityType type : values()) {
            if (type.value == number) {
                return type;
            }
        }
        return NoSecurity;
    }
}
