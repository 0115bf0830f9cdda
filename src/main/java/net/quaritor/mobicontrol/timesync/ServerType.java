package net.quaritor.mobicontrol.timesync;

/**
 * Where the time comes from ("Info.TimeSyncServerType"): not set, SNTP servers, or the deployment
 * server.
 */
public enum ServerType {
    UNKNOWN(0),
    SYNC_USING_SNTP_SERVERS(1),
    SYNC_USING_DS(2);

    private final int value;

    ServerType(final int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * Any other value is UNKNOWN.
     */
    public static ServerType fromInt(final int value) {
        for (final ServerType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
