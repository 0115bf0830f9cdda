/*
 * Holds the keys of the logging configuration map and the default log tag.
 */
package net.quaritor.mobicontrol.logging;

public final class Defaults {
    public static final String LOG_CONFIG_MAX_SIZE = "max-size";

    public static final String LOG_CONFIG_LEVEL = "log-level";
    public static final String LOG_CONFIG_MIN_SIZE = "min-size";

    public static final String TAG = "soti";

    private Defaults() {
        // utility class
    }
}
