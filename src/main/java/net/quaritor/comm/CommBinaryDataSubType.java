package net.quaritor.comm;

/**
 * Sub type of a binary data message (33): what its payload holds.
 */
public enum CommBinaryDataSubType {
    UNKNOWN(0),
    BT_DEVICE_STATS(1),
    BT_DEVICE_STATS_RECEIVED(2),
    TEM_DEVICE_STATS(3),
    TEM_DEVICE_STATS_RECEIVED(4);

    private final int id;

    CommBinaryDataSubType(final int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * An unknown id gives UNKNOWN.
     */
    public static CommBinaryDataSubType fromId(final int id) {
        for (final CommBinaryDataSubType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
