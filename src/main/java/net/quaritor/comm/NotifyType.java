package net.quaritor.comm;

/**
 * Kind of a notification message (32) sent to the server; the number is its wire value.
 */
public enum NotifyType {
    EVENT_LOG(1),
    ALERT(2),
    GEOFENCE_LOG(3);

    private final int value;

    NotifyType(final int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * An unknown value gives EVENT_LOG.
     */
    public static NotifyType fromInt(final int value) {
        for (final NotifyType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return EVENT_LOG;
    }
}
