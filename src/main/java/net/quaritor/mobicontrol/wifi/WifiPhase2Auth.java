package net.quaritor.mobicontrol.wifi;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Various authentication modes for WiFi EAP connections.
 */
public enum WifiPhase2Auth {

    /**
     * Codes and native codes are separate numberings, for example NONE is 5 here and 0 natively,
     * so they must not be interchanged.
     */
    NONE(5, "NONE", 0),
    PAP(0, "PAP", 1),
    MSCHAP(2, "MSCHAP", 2),
    MSCHAPV2(3, "MSCHAPV2", 3),
    GTC(4, "GTC", 4);

    private static final Map<Integer, WifiPhase2Auth> CODES = new HashMap<Integer, WifiPhase2Auth>();

    static {
        for (WifiPhase2Auth auth : WifiPhase2Auth.values()) {
            CODES.put(auth.getCode(), auth);
        }
    }

    private final int code;
    private final String name;
    private final int nativeCode;


    /**
     * Gets the phase2 authentication type.
     *
     * @param val Value
     * @return WifiPhase2Authentication ({@link #NONE} if val is 999, null if val is not known).
     */
    @Nullable
    public static WifiPhase2Auth byCode(final int val) {
        // Both 999 and 5 give NONE. Any other unknown value, for example 1, gives null, so callers
        // must check for it.
        return (val == 999) ? NONE : CODES.get(val);
    }

    WifiPhase2Auth(final int code, final String name, final int nativeCode) {
        this.code = code;
        this.name = name;
        this.nativeCode = nativeCode;
    }

    public int getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    public int getNativeCode() {
        return this.nativeCode;
    }

}
