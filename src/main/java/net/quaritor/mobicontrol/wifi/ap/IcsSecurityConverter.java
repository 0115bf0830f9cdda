/*
 * Maps a hotspot security type to the platform key management value.
 */
package net.quaritor.mobicontrol.wifi.ap;

/**
 * Converts {@link WifiApSecurityType} to the native key management value, including WPA2_PSK.
 *
 */

public class IcsSecurityConverter implements WifiApSecurityConverter {
    @Override
    public int convertApSecurityToNative(final WifiApSecurityType securityType) {
        final int nativeType;
        switch (securityType) {
            case NoSecurity:
                nativeType = 0;
                break;
            case WpaPsk:
                nativeType = 1;
                break;
            case Wpa2Psk:
                nativeType = 4;
                break;
            default:
                nativeType = 0;
        }
        return nativeType;
    }
}
