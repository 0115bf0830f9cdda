package net.quaritor.mobicontrol.wifi.ap;

/**
 * Converts the hotspot security type to the platform's key management value.
 */
public interface WifiApSecurityConverter {
    int convertApSecurityToNative(WifiApSecurityType securityType);
}
