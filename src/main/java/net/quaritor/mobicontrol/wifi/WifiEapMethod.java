package net.quaritor.mobicontrol.wifi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 *
 * List of all EAP methods that we support for WPA2 EAP
 */

public enum WifiEapMethod {
    NONE(0, "NONE", -1),
    TLS(1, "TLS", 1),
    TTLS(2, "TTLS", 2),
    LEAP(4, "LEAP", -1),
    PEAP(8, "PEAP", 0),
    FAST(16, "FAST", -1),
    ;

    /**
     * A copy of values() sorted by descending mode: FAST 16, PEAP 8, LEAP 4, TTLS 2, TLS 1, NONE
     * 0.
     */
    private static final List<WifiEapMethod> PRIORITIZED_MODES = new ArrayList<>(Arrays.asList(WifiEapMethod.values()));

    static {
        // highest mode value first
        Collections.sort(PRIORITIZED_MODES, new Comparator<WifiEapMethod>() {
            @Override
            public int compare(WifiEapMethod wifiEapMethod, WifiEapMethod wifiEapMethod2) {
                // Subtraction cannot overflow with modes between 0 and 16.
                return wifiEapMethod2.mode - wifiEapMethod.mode;
            }
        });
    }

    private final int mode;
    private final String name;
    private final int nativeMode;

    WifiEapMethod(final int mode, final String name, final int nativeMode) {
        this.mode = mode;
        this.name = name;
        this.nativeMode = nativeMode;
    }

    /**
     * Returns the first EAP method known to Agent from 32-bit integer representation of a collection of EAP methods.
     *
     * Priority is: FAST, PEAP, LEAP, TTLS, TLS
     *
     * @param mode 32-bit integer with binary encoded EAP methods (if bit N is set to 0, its EAP method is not
     *             represented in the collection).
     * @return First EAP method known to Agent or {@link #NONE}
     */

    @Nullable
    public static WifiEapMethod fromMode(final int mode) {
        // Example: mode 10 (8|2) returns PEAP, because PEAP is checked before TTLS. NONE's mode 0
        // never matches, so NONE comes only from the fallback, for example for 0 or 32.
        return FIterable.of(PRIORITIZED_MODES).findFirst(new Predicate<WifiEapMethod>() {
            @Override
            public Boolean f(final WifiEapMethod arg) {
                return (arg.mode & mode) > 0;
            }
        }).or(NONE);
    }

    public int getMode() {
        return this.mode;
    }

    public String getName() {
        return this.name;
    }

    public int getNativeMode() {
        return this.nativeMode;
    }
}
