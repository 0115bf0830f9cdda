/*
 * Holds one collected value together with the item and rule it belongs to and its type tag.
 * ScheduleCollectionListener builds one per firing and only saves it when hasData is true.
 */
package net.quaritor.mobicontrol.datacollection.item;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;

/**
 *
 * Representation of a data collected by one of the collector.
 */
public class CollectedDataRecord {
    private final int itemId;
    private final int ruleId;
    private final CollectedItemType type;
    private final SotiDataBuffer data;

    public CollectedDataRecord(final int itemId, final int ruleId, final CollectedItemType type, final SotiDataBuffer data) {
        this.itemId = itemId;
        this.ruleId = ruleId;
        this.type = type;
        this.data = data;
    }

    public int getItemId() {
        return itemId;
    }

    public int getRuleId() {
        return ruleId;
    }

    public CollectedItemType getType() {
        return type;
    }

    /**
     * Only the buffer length is checked; a non-empty buffer counts as data whatever its type tag.
     */
    public boolean hasData() {
        return data.getLength() > 0;
    }

    /**
     * Get collected data.
     *
     * @return data - collected data in form of SotiDataBuffer
     */
    public SotiDataBuffer getData() {
        // Returns the held buffer itself, not a copy, so writes by the caller change this record.
        return data;
    }

    @Override
    public String toString() {
        // Meant for logging; the buffer is printed through its own toString.
        final StringBuilder sb = new StringBuilder();
        sb.append("CollectedDataRecord");
        sb.append("{itemId=").append(itemId);
        sb.append(", ruleId=").append(ruleId);
        sb.append(", type=").append(type);
        sb.append(", data=").append(data);
        sb.append('}');
        return sb.toString();
    }
}
