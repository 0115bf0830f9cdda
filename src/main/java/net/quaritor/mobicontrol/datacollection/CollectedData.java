package net.quaritor.mobicontrol.datacollection;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Class to store value returned by collector.
 * Contains type of collected data and corresponding value(array of bytes).
 * 
 * @see CollectedItemType
 */
public class CollectedData {
    /**
     * The buffer is kept as given, not copied, so later changes to it show through getData.
     */
    private final CollectedItemType type;
    private final SotiDataBuffer data;

    public CollectedData(final CollectedItemType type, final SotiDataBuffer data) {
        this.type = type;
        this.data = data;
    }

    public CollectedItemType getType() {
        return type;
    }

    public SotiDataBuffer getData() {
        return data;
    }
}
