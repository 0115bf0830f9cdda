package net.quaritor.mobicontrol.timesync;

/**
 * Whether the time zone is synced too ("Info.DepServerTimeSyncType"), from the deployment server's
 * zone or with the SNTP time.
 */
public enum TimeSyncType {
    UNKNOWN(0),
    SYNC_TIME_ZONE_DS(1),
    SYNC_TIME_ZONE_SNTP(2);

    private final int value;

    TimeSyncType(final int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * Any other value is UNKNOWN, which syncs no time zone.
     */
    public static TimeSyncType fromInt(final int value) {
        for (final TimeSyncType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
