package net.quaritor.mobicontrol.wifi.ap;

/**
 * This converter returns: <br>
 * 0 in case {@link WifiApSecurityType#NoSecurity}, otherwise 1 which is WPA_PSK value in native code.
 *
 */

public class GingerbreadSecurityConverter implements WifiApSecurityConverter {
    @Override
    public int convertApSecurityToNative(final WifiApSecurityType securityType) {
        // WpaPsk and Wpa2Psk both map to 1, so WPA2 is not distinguished on this path.
        return securityType.equals(WifiApSecurityType.NoSecurity) ? 0 : 1;
    }
}
