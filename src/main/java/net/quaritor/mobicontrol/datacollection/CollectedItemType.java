/*
 * Maps each kind of collected value to the integer id that CollectedDataStorage writes to its
 * item_type column, and maps stored ids back to constants.
 */
package net.quaritor.mobicontrol.datacollection;

/**
 * Types of collected items.
 * Each type has own ID.
 * Used by {@link CollectedData}
 *
 * @see CollectedData
 */
public enum CollectedItemType {
    COLLECTION_TYPE_STRING(0),
    COLLECTION_TYPE_FLOAT(1),
    COLLECTION_TYPE_INT(2),
    COLLECTION_TYPE_BYTE(3),
    COLLECTION_TYPE_SMALLINT(4),
    COLLECTION_TYPE_BIGINT(5),

    COLLECTION_TYPE_LOCATION(7),
    COLLECTION_TYPE_NET_TRAFFIC(8),

    COLLECTION_TYPE_CALL_LOG(10);

    private final int typeId;

    CollectedItemType(final int typeId) {
        this.typeId = typeId;
    }

    /**
     * Scans every constant in turn. Ids 6 and 9 have no constant, so fromId(6) throws
     * IllegalStateException and never returns null.
     */
    public static CollectedItemType fromId(final int id) {
        for (CollectedItemType s : values()) {
            if (s.id() == id) {
                return s;
            }
        }

        throw new IllegalStateException("Unsupported id " + id);
    }

    public int id() {
        return typeId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CollectedItemType");
        sb.append("{typeId=").append(typeId);
        sb.append('}');
        return sb.toString();
    }
}
