/*
 * Maps each certificate origin to a fixed int code and back; fromInt looks the code up in a map
 * that is filled once when the enum class loads.
 */
package net.quaritor.mobicontrol.cert;

import java.util.HashMap;
import java.util.Map;

public enum Origin {
    NATIVE(0), MANAGED(1);

    private final int mode;

    private static final Map<Integer, Origin> ORIGINS = new HashMap<>();
    static {
        for (Origin mode : Origin.values()) {
            ORIGINS.put(mode.intValue(), mode);
        }
    }

    private Origin(final int mode) {
        this.mode = mode;
    }

    public static Origin fromInt(final int mode) {
        // Codes other than 0 and 1 return null.
        return ORIGINS.get(mode);
    }

    public int intValue() {
        return mode;
    }
}
