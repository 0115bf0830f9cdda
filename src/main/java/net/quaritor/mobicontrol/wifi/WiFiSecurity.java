/*
 * Maps integer Wi-Fi security mode codes to enum constants; UNKNOWN is returned for any code not
 * listed.
 */
package net.quaritor.mobicontrol.wifi;

import java.util.HashMap;
import java.util.Map;

/**
 * Various security modes for WiFi connections.
 */
public enum WiFiSecurity {
    UNKNOWN(-1),
    NONE(0),
    WEP(1),
    WPA(2),
    EAP(6),
    ;

    private static final Map<Integer, WiFiSecurity> MODE_MAP = new HashMap<Integer, WiFiSecurity>();

    static {
        for (WiFiSecurity secMode : WiFiSecurity.values()) {
            MODE_MAP.put(secMode.getMode(), secMode);
        }
    }

    private int mode;

    WiFiSecurity(int mod) {
        this.mode = mod;
    }

    /**
     * For example, byMode(6) gives EAP and byMode(3) gives UNKNOWN.
     */
    public static WiFiSecurity byMode(int mode) {
        return MODE_MAP.containsKey(mode) ? MODE_MAP.get(mode) : UNKNOWN;
    }

    public int getMode() {
        return mode;
    }

}
